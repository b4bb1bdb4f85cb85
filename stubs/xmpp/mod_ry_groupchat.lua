-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- Group-chat component: persistent membership rooms under urn:xmpp:rooyee:groupchat:v1 (join presence to room/bareJID,
-- members, admin and owner IQs, the room configuration form, invites, join requests, room search, storage:groups of
-- members added by an admin) and discussions under urn:xmpp:rooyee:discussion:v1 (create, invite/join notices,
-- members, quit, subject, refresh). Room messages go to the joined members and into every member's roaming archive.
local st = require "util.stanza";
local jid = require "util.jid";
local uuid = require "util.uuid".generate;
local storagemanager = require "core.storagemanager";

local NS = "urn:xmpp:rooyee:groupchat:v1";
local NS_USER, NS_ADMIN, NS_OWNER = NS..":user", NS..":admin", NS..":owner";
local NS_DM = "urn:xmpp:rooyee:discussion:v1:member";
local NS_DATA, NS_RSM, NS_SEARCH = "jabber:x:data", "http://jabber.org/protocol/rsm", "jabber:iq:search";
local host = module.host;
local domain = module:get_option_string("ry_domain", (host:gsub("^[^.]*%.", "")));
module:add_identity("conference", "text", "group chat");
module:add_feature(NS);
module:add_feature("urn:xmpp:rooyee:discussion:v1");
module:add_feature(NS_SEARCH);

local store = module:open_store("ry_rooms");
local rooms, occupants = {}, {}; -- node -> room; node -> bare -> set of full JIDs

local function room_of(to)
	local node = jid.node(to);
	if not node then return; end
	if rooms[node] == nil then rooms[node] = store:get(node) or false; end
	return rooms[node] or nil, node;
end
local function save(node) store:set(node, rooms[node] or nil); end
local function field(form, var)
	for f in form and form:childtags("field") or function() end do
		if f.attr.var == var then return f:get_child_text("value"); end
	end
end
local function is_admin(room, bare) local a = room.members[bare]; return a == "owner" or a == "admin"; end

local function x_of(room, node, bare, affiliation, role)
	if room.kind == "discussion" then
		return st.stanza("x", { xmlns = NS_DM, jid = node.."@"..host })
			:tag("item", { jid = bare, affiliation = affiliation }):up();
	end
	return st.stanza("x", { xmlns = NS_USER, jid = node.."@"..host, name = room.name })
		:tag("item", { jid = bare, affiliation = affiliation, role = role }):up();
end

local function presence_of(room, node, bare, type, x)
	return st.presence({ from = node.."@"..host.."/"..bare, type = type })
		:add_child(x or x_of(room, node, bare, room.members[bare] or "none", type and "none" or "participant"));
end

local function to_occupants(node, stanza, except)
	for _, fulls in pairs(occupants[node] or {}) do
		for full in pairs(fulls) do
			if full ~= except then
				local s = st.clone(stanza);
				s.attr.to = full;
				module:send(s);
			end
		end
	end
end

local function to_bare(bare, stanza)
	local s = st.clone(stanza);
	s.attr.to = bare;
	module:send(s);
end

-- storage:groups of a member that someone else added or removed
local function set_storage(bare, room_jid, name, add)
	local private = storagemanager.open(domain, "private", "map");
	local node, key = jid.node(bare), "storage:storage:groups";
	local data = private:get(node, key);
	local storage = data and st.deserialize(data) or st.stanza("storage", { xmlns = "storage:groups" });
	storage:maptags(function(tag) if tag.attr.jid ~= room_jid then return tag; end end);
	if add then storage:tag("group", { jid = room_jid, name = name }):up(); end
	private:set(node, key, st.preserialize(storage));
end

local function leave(node, room, full)
	local bare = jid.bare(full);
	local mine = occupants[node] and occupants[node][bare];
	if not (mine and mine[full]) then return; end
	mine[full] = nil;
	if next(mine) then return; end
	occupants[node][bare] = nil;
	local p = presence_of(room, node, bare, "unavailable");
	to_occupants(node, p);
	p.attr.to = full;
	module:send(p);
end

-- a member leaves the room for good (quit, removed, or the room is gone)
local function drop_member(node, room, bare, x)
	room.members[bare] = nil;
	local p = presence_of(room, node, bare, "unavailable", x);
	to_occupants(node, p);
	occupants[node] = occupants[node] or {};
	occupants[node][bare] = nil;
end

module:hook("presence/full", function(event)
	local origin, stanza = event.origin, event.stanza;
	local from, to = stanza.attr.from, stanza.attr.to;
	local room, node = room_of(to);
	local bare = jid.bare(from);
	if not node then return; end
	if stanza.attr.type == "unavailable" then
		if room then leave(node, room, from); end
		return true;
	elseif stanza.attr.type then
		return true;
	end
	if not room and stanza:get_child("x", NS) then
		room = { kind = "group", name = node, type = "allowAnyone", created = os.date("!%Y-%m-%dT%H:%M:%S.000Z"), members = { [bare] = "owner" },
			invites = {}, desc = "", category = "" };
		rooms[node] = room;
		save(node);
	end
	if not room then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	if not room.members[bare] then
		local inviter = room.invites[bare];
		if room.kind ~= "group" or (room.type ~= "allowAnyone" and not inviter) then
			local err = st.error_reply(stanza, "auth", "registration-required");
			err.tags[1].attr.code = "407";
			origin.send(err);
			return true;
		end
		room.members[bare], room.invites[bare] = "member", nil;
		save(node);
		if inviter then
			to_bare(inviter, st.message({ from = node.."@"..host }):tag("x", { xmlns = NS_USER, jid = node.."@"..host })
				:tag("agree", { from = bare }));
		end
	end
	occupants[node] = occupants[node] or {};
	for other in pairs(occupants[node]) do
		if other ~= bare then
			local p = presence_of(room, node, other);
			p.attr.to = from;
			module:send(p);
		end
	end
	occupants[node][bare] = occupants[node][bare] or {};
	occupants[node][bare][from] = true;
	to_occupants(node, presence_of(room, node, bare));
	if room.subject then
		module:send(st.message({ from = node.."@"..host, to = from, type = "groupchat" }):tag("subject"):text(room.subject));
	end
	return true;
end);

local function on_unbind(event)
	local full = event.session.full_jid;
	for node, list in pairs(occupants) do
		if list[jid.bare(full)] then leave(node, rooms[node], full); end
	end
end
local function hook_domain() module:context(domain):hook("resource-unbind", on_unbind); end
if prosody.hosts[domain] then hook_domain(); else
	module:hook_global("host-activated", function(h) if h == domain then hook_domain(); end end);
end

local function broadcast_message(node, room, stanza, bare)
	local m = st.clone(stanza);
	m.attr.from = node.."@"..host.."/"..bare;
	to_occupants(node, m);
	if m:get_child("body") then
		local archive = storagemanager.open(domain, "ry_roaming", "archive");
		m.attr.to = node.."@"..host;
		for member in pairs(room.members) do
			archive:append(jid.node(member), m.attr.id, m, os.time(), node.."@"..host);
		end
	end
end

module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local room, node = room_of(stanza.attr.to);
	local bare = jid.bare(stanza.attr.from);
	if stanza.attr.type == "error" then return true; end
	if not room then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	end
	local room_jid = node.."@"..host;
	if stanza.attr.type == "groupchat" then
		if not room.members[bare] then
			origin.send(st.error_reply(stanza, "auth", "forbidden"));
			return true;
		end
		if stanza:get_child("subject") then
			room.subject = stanza:get_child_text("subject");
			save(node);
		end
		broadcast_message(node, room, stanza, bare);
		return true;
	end
	local x = stanza:get_child("x", NS_USER);
	local form = stanza:get_child("x", NS_DATA);
	local dx = stanza:get_child("x", NS_DM);
	if x then
		for _, el in ipairs(x.tags) do
			local to = el.attr.to and jid.bare(el.attr.to);
			if to and (el.name == "invite" or el.name == "decline" or el.name == "agree" or el.name == "rejected") then
				if el.name == "invite" then
					if not room.members[bare] then
						origin.send(st.error_reply(stanza, "auth", "forbidden"));
						return true;
					end
					room.invites[to] = bare;
				elseif el.name == "decline" then
					room.invites[bare] = nil;
				end
				save(node);
				local out = st.message({ from = room_jid }):tag("x", { xmlns = NS_USER, jid = room_jid, name = room.name })
					:tag(el.name, { from = bare });
				if el:get_child("reason") then out:tag("reason"):text(el:get_child_text("reason")):up(); end
				to_bare(to, out);
			end
		end
	elseif form and field(form, "FORM_TYPE") == NS..":register" then
		for member, aff in pairs(room.members) do
			if aff == "owner" or aff == "admin" then
				to_bare(member, st.message({ from = room_jid }):add_child(st.clone(form)));
			end
		end
	elseif dx and dx:get_child("invite") and room.members[bare] then
		local to = jid.bare(dx:get_child("invite").attr.to);
		if not room.members[to] then
			room.members[to] = "member";
			save(node);
		end
		to_bare(bare, st.message({ from = room_jid }):tag("x", { xmlns = NS_DM, jid = room_jid })
			:tag("invite", { from = bare, to = to }));
		for member in pairs(room.members) do
			to_bare(member, st.message({ from = room_jid }):tag("x", { xmlns = NS_DM, jid = room_jid }):tag("join", { from = to }));
		end
	end
	return true;
end);

local function config_form(node, room)
	local form = st.stanza("x", { xmlns = NS_DATA, type = "result" });
	local function add(var, value)
		form:tag("field", { var = var, type = var == "FORM_TYPE" and "hidden" or nil }):tag("value"):text(value or ""):up():up();
	end
	add("FORM_TYPE", NS..":roomconfig");
	add("muc#roomconfig_roomjid", node.."@"..host);
	add("muc#roomconfig_roomname", room.name);
	add("muc#roomconfig_roomcategory", room.category);
	add("muc#roomconfig_roomtype", room.type);
	add("muc#roomconfig_roomdesc", room.desc);
	add("muc#roomconfig_maxusers", "500");
	add("muc#roomconfig_readonly", "0");
	add("muc#roomconfig_createtime", room.created);
	return form;
end

local TYPES = { anyone = "allowAnyone", none = "disableAnyone", confirm = "joinByConfirm",
	["0"] = "allowAnyone", ["1"] = "disableAnyone", ["2"] = "joinByConfirm",
	allowAnyone = "allowAnyone", disableAnyone = "disableAnyone", joinByConfirm = "joinByConfirm" };
local SHORT = { allowAnyone = "anyone", disableAnyone = "none", joinByConfirm = "confirm" };

local function room_iq(handler)
	return function(event)
		local stanza = event.stanza;
		local room, node = room_of(stanza.attr.to);
		if not room then
			event.origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
			return true;
		end
		local reply = handler(room, node, jid.bare(stanza.attr.from), stanza.tags[1], stanza);
		event.origin.send(reply or st.reply(stanza));
		return true;
	end
end

local function members_reply(room, stanza, xmlns)
	local reply = st.reply(stanza):tag("query", { xmlns = xmlns });
	for member, aff in pairs(room.members) do
		reply:tag("item", { jid = member, affiliation = aff, role = xmlns == NS_ADMIN and "participant" or nil }):up();
	end
	return reply;
end

module:hook("iq-get/bare/"..NS_ADMIN..":query", room_iq(function(room, _, _, _, stanza)
	return members_reply(room, stanza, NS_ADMIN);
end));

module:hook("iq-set/bare/"..NS_ADMIN..":query", room_iq(function(room, node, bare, q, stanza)
	local room_jid = node.."@"..host;
	local form = q:get_child("x", NS_DATA);
	if form then
		if not is_admin(room, bare) then return st.error_reply(stanza, "auth", "forbidden"); end
		room.name = field(form, "muc#roomconfig_roomname") or room.name;
		room.desc = field(form, "muc#roomconfig_roomdesc") or room.desc;
		room.category = field(form, "muc#roomconfig_roomcategory") or room.category;
		room.type = TYPES[field(form, "muc#roomconfig_roomtype") or ""] or room.type;
	end
	for item in q:childtags("item") do
		local target, aff = jid.bare(item.attr.jid or bare), item.attr.affiliation;
		if aff == "none" and (target == bare or is_admin(room, bare)) and room.members[target] ~= "owner" then
			drop_member(node, room, target);
			if target ~= bare then set_storage(target, room_jid, room.name, false); end
		elseif (aff == "member" or aff == "admin") and is_admin(room, bare) then
			if not room.members[target] and aff == "member" then set_storage(target, room_jid, room.name, true); end
			room.members[target] = aff;
			if occupants[node] and occupants[node][target] then to_occupants(node, presence_of(room, node, target)); end
		else
			return st.error_reply(stanza, "auth", "forbidden");
		end
	end
	save(node);
end));

module:hook("iq-get/bare/"..NS_OWNER..":query", room_iq(function(room, node, _, _, stanza)
	return st.reply(stanza):tag("query", { xmlns = NS_OWNER }):add_child(config_form(node, room));
end));

module:hook("iq-set/bare/"..NS_OWNER..":query", room_iq(function(room, node, bare, q, stanza)
	if not q:get_child("destroy") then return st.error_reply(stanza, "modify", "bad-request"); end
	if room.members[bare] ~= "owner" then return st.error_reply(stanza, "auth", "forbidden"); end
	local x = st.stanza("x", { xmlns = NS_USER, jid = node.."@"..host }):tag("destroy", { jid = node.."@"..host }):up();
	for member in pairs(room.members) do
		drop_member(node, room, member, x);
		set_storage(member, node.."@"..host, room.name, false);
	end
	occupants[node], rooms[node] = nil, false;
	save(node);
end));

-- Discussions
module:hook("iq-set/host/"..NS_DM..":query", function(event)
	local stanza = event.stanza;
	local subject = field(stanza.tags[1]:get_child("x", NS_DATA), "muc#roomconfig_subject");
	local node = "d"..uuid():sub(1, 8);
	rooms[node] = { kind = "discussion", name = subject, subject = subject, created = os.date("!%Y-%m-%dT%H:%M:%S.000Z"),
		members = { [jid.bare(stanza.attr.from)] = "owner" }, invites = {} };
	save(node);
	event.origin.send(st.reply(stanza):tag("query", { xmlns = NS_DM }):tag("x", { xmlns = NS_DM, jid = node.."@"..host }));
	return true;
end);

module:hook("iq-get/bare/"..NS_DM..":query", room_iq(function(room, _, _, _, stanza)
	return members_reply(room, stanza, NS_DM);
end));

module:hook("iq-set/bare/"..NS_DM..":query", room_iq(function(room, node, bare, q, stanza)
	local room_jid = node.."@"..host;
	if not room.members[bare] then return st.error_reply(stanza, "auth", "forbidden"); end
	local subject = field(q:get_child("x", NS_DATA), "muc#roomconfig_subject");
	if subject then
		room.subject, room.name = subject, subject;
		to_occupants(node, st.message({ from = room_jid, type = "groupchat" }):tag("subject"):text(subject));
	end
	local item = q:get_child("item");
	if item and item.attr.affiliation == "none" then
		local notice = st.message({ from = room_jid }):tag("x", { xmlns = NS_DM, jid = room_jid })
			:tag("item", { jid = bare, affiliation = "none" });
		for member in pairs(room.members) do to_bare(member, notice); end
		drop_member(node, room, bare, x_of(room, node, bare, "none"));
		if not next(room.members) then rooms[node] = false; end
	end
	save(node);
end));

-- refresh: the sender hears again of every discussion it belongs to
module:hook("iq-set/host/urn:xmpp:rooyee:discussion:v1:refresh:query", function(event)
	local bare = jid.bare(event.stanza.attr.from);
	for node in store:users() do
		local room = room_of(node.."@"..host);
		if room and room.kind == "discussion" and room.members[bare] then
			to_bare(bare, st.message({ from = node.."@"..host }):tag("x", { xmlns = NS_DM, jid = node.."@"..host })
				:tag("join", { from = bare }));
		end
	end
	event.origin.send(st.reply(event.stanza));
	return true;
end);

-- Room search (jabber:iq:search with the roomsearch form, paged by RSM index/max)
module:hook("iq-set/host/"..NS_SEARCH..":query", function(event)
	local stanza = event.stanza;
	local q = stanza.tags[1];
	local form = q:get_child("x", NS_DATA);
	local want = {};
	for _, var in ipairs({ "roomname", "roomdesc", "roomcategory" }) do
		local v = field(form, "muc#roomconfig_"..var);
		if v and v ~= "" then want[var] = v:lower(); end
	end
	local found = {};
	for node in store:users() do
		local room = room_of(node.."@"..host);
		local ok = room and room.kind == "group";
		for var, v in pairs(want) do
			local have = room and room[({ roomname = "name", roomdesc = "desc", roomcategory = "category" })[var]] or "";
			ok = ok and have:lower():find(v, 1, true) ~= nil;
		end
		if ok then found[#found + 1] = node; end
	end
	table.sort(found);
	local set = q:get_child("set", NS_RSM);
	local index = tonumber(set and set:get_child_text("index") or "") or 0;
	local max = tonumber(set and set:get_child_text("max") or "") or #found;
	local x = st.stanza("x", { xmlns = NS_DATA, type = "result" }):tag("reported");
	local vars = { "muc#roomconfig_roomjid", "muc#roomconfig_roomname", "muc#roomconfig_roomcategory",
		"muc#roomconfig_roomtype", "muc#roomconfig_roomdesc", "muc#roomconfig_maxusers", "muc#roomconfig_readonly" };
	for _, var in ipairs(vars) do x:tag("field", { var = var }):up(); end
	x:up();
	for i = index + 1, math.min(index + max, #found) do
		local node = found[i];
		local room = rooms[node];
		local values = { node.."@"..host, room.name, room.category, SHORT[room.type], room.desc, "500", "0" };
		x:tag("item");
		for n, var in ipairs(vars) do x:tag("field", { var = var }):tag("value"):text(values[n] or ""):up():up(); end
		x:up();
	end
	event.origin.send(st.reply(stanza):tag("query", { xmlns = NS_SEARCH }):add_child(x)
		:tag("set", { xmlns = NS_RSM }):tag("count"):text(tostring(#found)));
	return true;
end);
