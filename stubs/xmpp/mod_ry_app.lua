-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- Applications component (urn:xmpp:rooyee:app:v1): the applications, public accounts and subscriptions of
-- xmpp-seed.json (each at <id>@this component), filtered by service type, keyword and the asker's follow state and
-- paged by RSM, each with its extra (description, whether it takes messages, bottom menu); follow/unfollow (IQ SET to the application) is kept per user and told to the user's sessions.
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local seed = module:depends("ry_seed");

local NS, NS_RSM = "urn:xmpp:rooyee:app:v1", "http://jabber.org/protocol/rsm";
local host = module.host;
local follows = module:open_store("ry_app_follow"); -- user bare JID -> set of application ids
module:add_identity("component", "generic", "applications");
module:add_feature(NS);

local function by_id(id)
	for _, app in ipairs(seed.settings().apps) do
		if app.id == id then return app; end
	end
end

module:hook("iq-get/host/"..NS..":query", function(event)
	local stanza = event.stanza;
	local q = stanza.tags[1];
	local want = q:get_child("apps") or st.stanza("apps");
	local user = jid.bare(stanza.attr.from);
	local followed = follows:get(user) or {};
	local type, keyword, only = want.attr.servicetype, want.attr.keyword, want.attr.followed;
	local found = {};
	for _, app in ipairs(seed.settings().apps) do
		local ok = (type and app.servicetype == type) or (not type and app.servicetype == "application");
		if keyword and keyword ~= "" then
			ok = ok and ((app.title or ""):find(keyword, 1, true) or (app.description or ""):find(keyword, 1, true));
		end
		if only then ok = ok and (followed[app.id] == true) == (only == "true"); end
		if ok then found[#found + 1] = app; end
	end
	local set = q:get_child("set", NS_RSM);
	local index = tonumber(set and set:get_child_text("index") or "") or 0;
	local max = tonumber(set and set:get_child_text("max") or "") or #found;
	local reply = st.reply(stanza):tag("query", { xmlns = NS }):tag("apps", want.attr);
	for i = index + 1, math.min(index + max, #found) do
		local app = found[i];
		reply:tag("app", { xmlns = NS..":item", jid = app.id.."@"..host })
			:text_tag("title", app.title):text_tag("uri", app.uri or ""):text_tag("tags", app.tags or "")
			:text_tag("icon", app.icon or ""):text_tag("description", app.description or "")
			:text_tag("servicetype", app.servicetype):text_tag("sort", app.sort or "0")
			:text_tag("extra", json.encode({ description = app.description or "", recievemessage = app.recievemessage == true,
				menuitems = app.menuitems }));
		if followed[app.id] then reply:tag("followed"):up(); end
		reply:up();
	end
	reply:up():tag("set", { xmlns = NS_RSM }):text_tag("count", tostring(#found));
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/bare/"..NS..":query", function(event)
	local stanza = event.stanza;
	local id, user = jid.node(stanza.attr.to), jid.bare(stanza.attr.from);
	local q = stanza.tags[1];
	local follow = q:get_child("follow") and true or (q:get_child("unfollow") and false);
	if not by_id(id) or follow == nil then
		event.origin.send(st.error_reply(stanza, "cancel", by_id(id) and "bad-request" or "item-not-found"));
		return true;
	end
	local followed = follows:get(user) or {};
	followed[id] = follow or nil;
	follows:set(user, followed);
	event.origin.send(st.reply(stanza));
	module:send(st.message({ from = stanza.attr.to, to = user }):tag("app", { xmlns = NS..":follow" })
		:tag(follow and "follow" or "unfollow"));
	return true;
end);
