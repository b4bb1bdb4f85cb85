-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- urn:xmpp:rooyee:messageroaming:v1 on the domain: every chat message with a body is kept in the archives of its
-- sender and its recipient (the group-chat component adds room messages to each member's archive); a search pages
-- through one conversation (results as messages carrying the queryid, then the IQ result with the total count);
-- read cursors record the last message read per conversation, and the unread count follows from them.
-- Message states (urn:xmpp:rooyee:message:state:v1) and receipts pass between the clients unchanged.
local st = require "util.stanza";
local jid = require "util.jid";
local now, time_now = os.time, require "util.time".now;
local user_exists = require "core.usermanager".user_exists;

local NS = "urn:xmpp:rooyee:messageroaming:v1";
local host = module.host;
local archive = module:open_store("ry_roaming", "archive");
local cursors = module:open_store("ry_roaming_cursor");
module:add_feature(NS);
module:add_feature("urn:xmpp:rooyee:message:state:v1");

-- Stamps in milliseconds (as Smack 3.2.1 reads them), each later than the one before, so a burst keeps its stored
-- order; the archive holds whole seconds, so the stored copy carries its milliseconds in ry-ms.
local last = 0;
local function now_ms()
	last = math.max(math.floor(time_now() * 1000), last + 1);
	return last;
end

local function stamp(item, when)
	local ms = tonumber(item.attr["ry-ms"]) or when * 1000;
	item.attr["ry-ms"] = nil;
	return os.date("!%Y-%m-%dT%H:%M:%S", ms // 1000)..string.format(".%03dZ", ms % 1000);
end

local function message_type(with)
	return select(2, jid.split(with)) == "groupchat."..host and "groupchat" or "chat";
end

local function keep(event)
	local stanza = event.stanza;
	local from, to = jid.bare(stanza.attr.from), jid.bare(stanza.attr.to);
	if stanza.attr.type ~= "chat" or not stanza:get_child("body") or not to or from == to then return; end
	local id, ms = stanza.attr.id, now_ms();
	local kept = st.clone(stanza);
	kept.attr["ry-ms"] = tostring(ms);
	archive:append(jid.node(from), id, kept, ms // 1000, to);
	local node, to_host = jid.split(to);
	if to_host == host and user_exists(node, host) then
		archive:append(node, id, kept, ms // 1000, from);
	end
end
module:hook("pre-message/full", keep, 5);
module:hook("pre-message/bare", keep, 5);

local function unread(user, with)
	local cursor = (cursors:get(user) or {})[with];
	local iter = cursor and archive:find(user, { with = with, after = cursor.id });
	if not iter then iter = archive:find(user, { with = with }); end
	local n = 0;
	for _, item in iter or function() end do
		if jid.bare(item.attr.from) ~= user.."@"..host then n = n + 1; end
	end
	return n;
end

local function cursor_element(user, with)
	local cursor = (cursors:get(user) or {})[with] or {};
	local n = unread(user, with);
	return st.stanza("read-cursor", { jid = with, ["message-type"] = message_type(with),
		unread = n > 0 and tostring(n) or nil, ["message-id"] = cursor.id,
		["message-stamp"] = cursor.when and os.date("!%Y-%m-%dT%H:%M:%S.000Z", cursor.when) or nil });
end

local function search(origin, stanza, q, s)
	local user, with = origin.username, s:get_child_text("with");
	local max = tonumber(s:find("{http://jabber.org/protocol/rsm}set/max#") or "") or 30;
	local total = 0;
	local iter, n = archive:find(user, { with = with, total = true });
	if iter then total = n; end
	local page = {};
	if max > 0 then
		iter = archive:find(user, { with = with, before = s:get_child_text("end"), reverse = true, limit = max });
		for _, item, when in iter or function() end do table.insert(page, 1, { item = item, stamp = stamp(item, when) }); end
	end
	local queryid = q.attr.queryid;
	for _, m in ipairs(page) do
		origin.send(st.message({ to = origin.full_jid, from = host })
			:tag("result", { xmlns = NS, queryid = queryid, id = m.item.attr.id })
				:tag("forwarded", { xmlns = "urn:xmpp:forward:0" })
					:tag("delay", { xmlns = "urn:xmpp:delay", stamp = m.stamp }):up()
					:add_child(m.item));
	end
	origin.send(st.reply(stanza):tag("query", { xmlns = NS, queryid = queryid }):tag("search")
		:tag("with"):text(with):up()
		:tag("set", { xmlns = "http://jabber.org/protocol/rsm" }):tag("count"):text(tostring(total)));
end

module:hook("iq-get/host/"..NS..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza.tags[1];
	local s, rc = q:get_child("search"), q:get_child("read-cursor");
	if s and s:get_child_text("with") then
		search(origin, stanza, q, s);
	elseif rc and rc.attr.jid then
		origin.send(st.reply(stanza):tag("query", { xmlns = NS }):add_child(cursor_element(origin.username, rc.attr.jid)));
	elseif rc then
		-- every conversation's cursor, pushed as result messages
		local seen = {};
		for _, _, _, with in archive:find(origin.username, {}) or function() end do
			if not seen[with] then
				seen[with] = true;
				origin.send(st.message({ to = origin.full_jid, from = host }):tag("result", { xmlns = NS })
					:add_child(cursor_element(origin.username, with)));
			end
		end
		origin.send(st.reply(stanza));
	else
		origin.send(st.reply(stanza):tag("query", { xmlns = NS }):tag("open"));
	end
	return true;
end);

module:hook("iq-set/host/"..NS..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza.tags[1];
	local s, rc = q:get_child("search"), q:get_child("read-cursor");
	if s and s:get_child_text("with") then
		archive:delete(origin.username, { with = s:get_child_text("with") });
	elseif rc and rc.attr.jid and rc.attr["message-id"] then
		local all = cursors:get(origin.username) or {};
		local item, when = archive:get(origin.username, rc.attr["message-id"]);
		all[rc.attr.jid] = { id = rc.attr["message-id"], when = item and math.floor(when) or now() };
		cursors:set(origin.username, all);
	else
		origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	origin.send(st.reply(stanza));
	return true;
end);
