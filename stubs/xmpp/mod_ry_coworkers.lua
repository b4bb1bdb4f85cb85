-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- Coworkers feed component (urn:xmpp:rooyee:coworkers:v1): posts ("dynamics") as the clients publish them, with
-- praises, comments, reminds (pushed to the owner, the comment target and the reminded users), feed backgrounds and
-- follow lists. Page queries answer with result messages carrying the queryid, then the IQ with the count of
-- results sent (a query for max 0 gets the total instead).
local st = require "util.stanza";
local jid = require "util.jid";
local uuid = require "util.uuid".generate;
local datetime = require "util.datetime";

local NS, NS_RSM = "urn:xmpp:rooyee:coworkers:v1", "http://jabber.org/protocol/rsm";
local store = module:open_store("ry_dynamics");
local backgrounds = module:open_store("ry_coworker_background");
local follows = module:open_store("ry_coworker_follow");
module:add_identity("component", "generic", "coworkers");
module:add_feature(NS);

local dynamics = {}; -- id -> { id, owner, when, xml, comments = {}, praises = {} }
for id in store:users() do dynamics[id] = store:get(id); end

local function stamp(when) return os.date("!%Y-%m-%dT%H:%M:%S.000Z", when); end -- XEP-0082 with the millis Smack 3 wants

local function dynamic_element(d)
	local el = st.deserialize(d.xml);
	el:text_tag("dynamic-id", d.id):text_tag("timestamp", stamp(d.when)):text_tag("owner", d.owner);
	return el;
end

local function comment_element(d, c)
	return st.stanza("comment", { xmlns = NS }):text_tag("com-id", c.id):text_tag("dynamic-id", d.id)
		:text_tag("from", c.from):text_tag("target", c.target):text_tag("text", c.text):text_tag("timestamp", stamp(c.when));
end

local function remind(to, type, from, d, com_id, text)
	if not to or to == "" or to == from then return; end
	module:send(st.message({ from = module.host, to = to }):text_tag("body", text or "")
		:tag("x", { xmlns = NS, type = type, from = from, ["dynamic-id"] = d.id, ["com-id"] = com_id, stamp = stamp(os.time()) }));
end

local function reply_query(stanza, attr)
	attr = attr or {};
	attr.xmlns = NS;
	return st.reply(stanza):tag("query", attr);
end

local function page(event, q, el, user)
	local target, found = el:get_child_text("target"), {};
	local begin_t = el:get_child_text("begin") and datetime.parse(el:get_child_text("begin"));
	local end_t = el:get_child_text("end") and datetime.parse(el:get_child_text("end")) or 0;
	local followed = {};
	for _, j in ipairs(follows:get(user) or {}) do followed[j] = true; end
	for _, d in pairs(dynamics) do
		local ok = (not target) or (target == "follow" and (followed[d.owner] or d.owner == user)) or d.owner == target;
		if ok and d.when >= end_t and (not begin_t or d.when <= begin_t) then found[#found + 1] = d; end
	end
	table.sort(found, function(a, b) return a.when > b.when; end);
	local set = el:get_child("set", NS_RSM);
	local index = tonumber(set and set:get_child_text("index") or "") or 0;
	local max = tonumber(set and set:get_child_text("max") or "") or #found;
	local sent = 0;
	for i = index + 1, math.min(index + max, #found) do
		event.origin.send(st.message({ from = module.host, to = event.stanza.attr.from })
			:tag("result", { xmlns = NS, queryid = q.attr.queryid }):add_child(dynamic_element(found[i])));
		sent = sent + 1;
	end
	return reply_query(event.stanza, { queryid = q.attr.queryid }):tag("dynamic", { xmlns = NS })
		:tag("set", { xmlns = NS_RSM }):text_tag("count", tostring(max == 0 and #found or sent));
end

local actions = {};

function actions.get_dynamic(event, q, d)
	return reply_query(event.stanza):add_child(dynamic_element(d));
end

function actions.delete_dynamic(event, q, d, user)
	if d.owner ~= user then return st.error_reply(event.stanza, "auth", "forbidden"); end
	dynamics[d.id] = nil;
	store:set(d.id, nil);
end

function actions.praise(event, q, d, user)
	for _, p in ipairs(d.praises) do
		if p.jid == user then return; end
	end
	table.insert(d.praises, { jid = user, when = os.time() });
	remind(d.owner, "praise", user, d);
end

function actions.cancel_praise(event, q, d, user)
	for i, p in ipairs(d.praises) do
		if p.jid == user then table.remove(d.praises, i); break; end
	end
end

function actions.praise_list(event, q, d)
	local reply = reply_query(event.stanza, { action = "praise_list" }):text_tag("dynamic-id", d.id):tag("items");
	for _, p in ipairs(d.praises) do reply:tag("item", { jid = p.jid, timestamp = stamp(p.when) }):up(); end
	return reply;
end

function actions.comment(event, q, d, user)
	local c = q:get_child("comment");
	local comment = { id = uuid(), from = user, target = c:get_child_text("target"), text = c:get_child_text("text"),
		when = os.time() };
	table.insert(d.comments, comment);
	remind(d.owner, "comment", user, d, comment.id, comment.text);
	if comment.target ~= d.owner then remind(comment.target, "comment", user, d, comment.id, comment.text); end
	return reply_query(event.stanza):text_tag("com-id", comment.id);
end

function actions.delete_comment(event, q, d, user)
	local id = q:get_child_text("com-id");
	for i, c in ipairs(d.comments) do
		if c.id == id then
			if c.from ~= user and d.owner ~= user then return st.error_reply(event.stanza, "auth", "forbidden"); end
			table.remove(d.comments, i);
			return;
		end
	end
	return st.error_reply(event.stanza, "cancel", "item-not-found");
end

function actions.get_comment_list(event, q, d)
	for _, c in ipairs(d.comments) do
		event.origin.send(st.message({ from = module.host, to = event.stanza.attr.from })
			:tag("result", { xmlns = NS, queryid = q.attr.queryid }):add_child(comment_element(d, c)));
	end
	return reply_query(event.stanza, { queryid = q.attr.queryid }):text_tag("dynamic-id", d.id)
		:text_tag("count", tostring(#d.comments));
end

local function handle(event)
	local stanza = event.stanza;
	local q, user = stanza.tags[1], jid.bare(stanza.attr.from);
	local action, reply = q.attr.action;
	if action == "background" then
		if stanza.attr.type == "set" then
			backgrounds:set(user, { picture = q:get_child_text("picture") });
		else
			local bg = backgrounds:get(jid.bare(q:get_child_text("jid") or user)) or {};
			reply = reply_query(stanza):text_tag("picture", bg.picture or "");
		end
	elseif action == "follow" then
		if stanza.attr.type == "set" then
			local list = {};
			for item in (q:get_child("items") or st.stanza("items")):childtags("item") do list[#list + 1] = jid.bare(item.attr.jid); end
			follows:set(user, list);
		else
			reply = reply_query(stanza, { action = "follow" }):tag("items");
			for _, j in ipairs(follows:get(user) or {}) do reply:tag("item", { jid = j }):up(); end
		end
	elseif action then
		local id = q:get_child_text("dynamic-id") or (q:get_child("comment") and q:get_child("comment"):get_child_text("dynamic-id"));
		local d = dynamics[id];
		if not d or not actions[action] then
			reply = st.error_reply(stanza, "cancel", d and "feature-not-implemented" or "item-not-found");
		else
			reply = actions[action](event, q, d, user);
			if stanza.attr.type == "set" and dynamics[id] then store:set(id, d); end
		end
	elseif q:get_child("dynamic") and stanza.attr.type == "get" then
		reply = page(event, q, q:get_child("dynamic"), user);
	elseif q:get_child("dynamic") then
		local el = st.clone(q:get_child("dynamic"));
		el:maptags(function(tag)
			if tag.name ~= "target" and tag.name ~= "begin" and tag.name ~= "end" and tag.name ~= "set" then return tag; end
		end);
		local d = { id = uuid(), owner = user, when = os.time(), xml = st.preserialize(el), comments = {}, praises = {} };
		dynamics[d.id] = d;
		store:set(d.id, d);
		for to in (el:get_child_text("remind") or ""):gmatch("[^,]+") do remind(jid.bare(to), "remind", user, d, nil, el:get_child_text("text")); end
		reply = reply_query(stanza):text_tag("dynamic-id", d.id);
	else
		reply = st.error_reply(stanza, "modify", "bad-request");
	end
	event.origin.send(reply or st.reply(stanza));
	return true;
end

module:hook("iq-get/host/"..NS..":query", handle);
module:hook("iq-set/host/"..NS..":query", handle);
