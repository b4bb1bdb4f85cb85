-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- urn:xmpp:rooyee:organization:2 on the domain: the organization tree built from the seed's departments and persons
-- (snapshot version, groups, items, counts, member presence for subscribers, download of the whole tree over HTTP in
-- the :download:2 and :download:3 formats) and the organization vCard of a user (IQ to the user's bare JID).
local st = require "util.stanza";
local sha1 = require "util.hashes".sha1;
local jid_bare = require "util.jid".bare;
local seed = module:depends("ry_seed");
module:depends("http");

local NS = "urn:xmpp:rooyee:organization:2";
local NS_VCARD = "urn:xmpp:rooyee:organization:vcard:2";
local host = module.host;
module:add_feature(NS);
module:add_feature(NS_VCARD);

local groups, roots, members = {}, {}, {}; -- id -> department, top-level ids, id -> persons
for _, d in ipairs(seed.departments()) do
	if d.deleteflag ~= "Y" then groups[d.orgid] = d; members[d.orgid] = {}; end
end
local function by_order(a, b) return tonumber(a.ordersn or 0) < tonumber(b.ordersn or 0); end
local children = {};
for id, d in pairs(groups) do
	local parent = groups[d.orgparentid] and d.orgparentid or "";
	children[parent] = children[parent] or {};
	table.insert(children[parent], d);
end
for _, list in pairs(children) do table.sort(list, by_order); end
roots = children[""] or {};
for _, p in ipairs(seed.persons()) do
	if p.deleteflag ~= "Y" and members[p.orgid] then table.insert(members[p.orgid], p); end
end
for _, list in pairs(members) do table.sort(list, by_order); end

local function jid_of(p) return p.userid:lower().."@"..host; end
local function hr(p, key) return p.hr and p.hr[key] or ""; end
local function item_attrs(p)
	return { jid = jid_of(p), name = p.username, sex = hr(p, "sex"), phone = p.phone or "", mobile = p.phone or "",
		position = hr(p, "jobCodeDesc"), email = p.email or "", number = hr(p, "eId"), sip = "", weight = p.ordersn };
end

local function add_groups(parent, list)
	for _, d in ipairs(list or {}) do
		parent:tag("group", { id = d.orgid, title = d.orgname, weight = d.ordersn });
		add_groups(parent, children[d.orgid]);
		parent:up();
	end
end

-- The whole tree as the client downloads it (format 2 and the compact format 3).
local doc2 = st.stanza("organization");
add_groups(doc2, roots);
local doc3 = st.stanza("organization");
local function add_groups3(parent, list)
	for _, d in ipairs(list or {}) do
		parent:tag("g", { i = d.orgid, t = d.orgname, w = d.ordersn });
		add_groups3(parent, children[d.orgid]);
		parent:up();
	end
end
add_groups3(doc3, roots);
local ids = {};
for id in pairs(groups) do table.insert(ids, id); end
table.sort(ids);
for _, id in ipairs(ids) do
	if #members[id] > 0 then
		doc2:tag("items", { groupid = id });
		doc3:tag("is", { g = id });
		for _, p in ipairs(members[id]) do
			doc2:tag("item", item_attrs(p)):up();
			doc3:tag("i", { j = jid_of(p), n = p.username, w = p.ordersn }):up();
		end
		doc2:up(); doc3:up();
	end
end
local xml2 = "<?xml version='1.0' encoding='UTF-8'?>"..tostring(doc2);
local xml3 = "<?xml version='1.0' encoding='UTF-8'?>"..tostring(doc3);
local version = sha1(xml2, true);

module:provides("http", {
	route = {
		["GET /organization2.xml"] = function(event)
			event.response.headers.content_type = "text/xml; charset=utf-8";
			return xml2;
		end;
		["GET /organization3.xml"] = function(event)
			event.response.headers.content_type = "text/xml; charset=utf-8";
			return xml3;
		end;
	};
});

local function online(bare)
	local user = prosody.bare_sessions[bare];
	if not user then return false; end
	for _, session in pairs(user.sessions) do
		if session.presence then return true; end
	end
	return false;
end

local function count(id)
	local max, on = 0, 0;
	local function walk(gid)
		for _, p in ipairs(members[gid]) do
			max = max + 1;
			if online(jid_of(p)) then on = on + 1; end
		end
		for _, d in ipairs(children[gid] or {}) do walk(d.orgid); end
	end
	walk(id);
	return max, on;
end

-- member bare JID -> set of subscriber full JIDs that asked for the presence of the member's group
local subscribers = {};

local function send_presence(from_session, to)
	local p = st.clone(from_session.presence);
	p.attr.from, p.attr.to = from_session.full_jid, to;
	module:send(p);
end

module:hook("iq-get/host/"..NS..":organization", function(event)
	local stanza = event.stanza;
	local q = stanza.tags[1];
	local reply = st.reply(stanza):tag("organization", { xmlns = NS });
	local el = q.tags[1];
	if not el then
		event.origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	local name, id = el.name, el.attr.groupid;
	if name == "snapshot" then
		reply:tag("snapshot", { version = version }):up();
	elseif name == "groups" then
		reply:tag("groups"); add_groups(reply, roots); reply:up();
	elseif name == "items" or name == "count" then
		if not groups[id] then
			event.origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
			return true;
		end
		if name == "items" then
			reply:tag("items", { groupid = id });
			for _, p in ipairs(members[id]) do reply:tag("item", item_attrs(p)):up(); end
			reply:up();
		else
			local max, on = count(id);
			reply:tag("count", { groupid = id, max = tostring(max), online = tostring(on) }):up();
		end
	elseif name == "download" and el.attr.xmlns == "urn:xmpp:rooyee:organization:download:2" then
		reply:tag("download", { xmlns = el.attr.xmlns }):tag("url"):text(module:http_url().."/organization2.xml"):up():up();
	elseif name == "download" and el.attr.xmlns == "urn:xmpp:rooyee:organization:download:3" then
		reply:tag("download", { xmlns = el.attr.xmlns }):tag("url"):text(module:http_url().."/organization3.xml"):up()
			:tag("hash"):text(sha1(xml3, true)):up():up();
	else
		event.origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
		return true;
	end
	event.origin.send(reply);
	return true;
end);

-- presence SET: the sender gets the presence of the group's members now and whenever it changes.
module:hook("iq-set/host/"..NS..":organization", function(event)
	local origin, stanza = event.origin, event.stanza;
	local el = stanza.tags[1]:get_child("presence");
	local id = el and el.attr.groupid;
	if not groups[id] then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	origin.send(st.reply(stanza));
	for _, p in ipairs(members[id]) do
		local bare = jid_of(p);
		subscribers[bare] = subscribers[bare] or {};
		subscribers[bare][origin.full_jid] = true;
		local user = prosody.bare_sessions[bare];
		for _, session in pairs(user and user.sessions or {}) do
			if session.presence and session ~= origin then send_presence(session, origin.full_jid); end
		end
	end
	return true;
end);

local function forward(session, stanza)
	local subs = subscribers[jid_bare(session.full_jid)];
	for full in pairs(subs or {}) do
		if not prosody.full_sessions[full] then
			subs[full] = nil;
		elseif full ~= session.full_jid then
			local p = st.clone(stanza);
			p.attr.from, p.attr.to = session.full_jid, full;
			module:send(p);
		end
	end
end

module:hook("pre-presence/bare", function(event)
	local stanza = event.stanza;
	if event.to_self and not stanza.attr.to and event.origin.type == "c2s"
			and (stanza.attr.type == nil or stanza.attr.type == "unavailable") then
		forward(event.origin, stanza);
	end
end, 10);

module:hook("resource-unbind", function(event)
	if event.session.presence then
		forward(event.session, st.presence({ type = "unavailable" }));
	end
end);

-- The organization vCard of a seeded user.
module:hook("iq-get/bare/"..NS..":organization", function(event)
	local stanza = event.stanza;
	if not stanza.tags[1]:get_child("vCard", NS_VCARD) then return; end
	local p = seed.person(jid_bare(stanza.attr.to):match("^([^@]+)@"));
	local d = p and groups[p.orgid];
	if not d then
		event.origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	local path, top = {}, d;
	while top do
		table.insert(path, 1, top.orgname);
		top = groups[top.orgparentid];
	end
	local reply = st.reply(stanza):tag("organization", { xmlns = NS }):tag("vCard", { xmlns = NS_VCARD });
	local function field(name, title, weight, value)
		reply:tag(name, { title = title, weight = weight }):text(value or ""):up();
	end
	field("name", "姓名", "1", p.username);
	field("organization", "单位", "2", path[1]);
	field("group", "部门", "3", d.orgname);
	field("position", "职位", "4", hr(p, "jobCodeDesc"));
	field("phone", "电话", "5", p.phone);
	field("mobile", "手机", "6", p.phone);
	field("email", "邮箱", "7", p.email);
	field("number", "工号", "8", hr(p, "eId"));
	field("fullpath", "部门路径", "9", table.concat(path, "/"));
	event.origin.send(reply);
	return true;
end);
