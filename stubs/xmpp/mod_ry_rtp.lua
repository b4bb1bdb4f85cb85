-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- urn:xmpp:rtp:v2 on the domain (the server's settings for the applications, and the account each JID has there)
-- and the application passport of urn:xmpp:rooyee:app:v1 (the OA token the EMAP stand-in issued to the user).
local st = require "util.stanza";
local jid = require "util.jid";
local seed = module:depends("ry_seed");

local NS = "urn:xmpp:rtp:v2";
module:add_feature(NS);

local function rtp(event)
	local stanza = event.stanza;
	local reply = st.reply(stanza):tag("rtp", { xmlns = NS });
	for _, el in ipairs(stanza.tags[1].tags) do
		if el.name == "config" then
			reply:tag("config", { xmlns = NS..":config" });
			for key, value in pairs(seed.settings().rtp_config or {}) do reply:tag("item", { key = key }):text(value):up(); end
			reply:up();
		elseif el.name == "account" then
			reply:tag("account", { xmlns = NS..":account" });
			for item in el:childtags("item") do
				local node, host = jid.split(item.attr.jid);
				if host == module.host and seed.person(node) then
					reply:tag("item", { jid = item.attr.jid, username = seed.person(node).userid }):up();
				end
			end
			reply:up();
		end
	end
	event.origin.send(reply);
	return true;
end
module:hook("iq-get/host/"..NS..":rtp", rtp);
module:hook("iq-get/self/"..NS..":rtp", rtp);

module:hook("iq-get/self/urn:xmpp:rooyee:app:v1:query", function(event)
	local stanza = event.stanza;
	if not stanza.tags[1]:get_child("token") then return; end
	event.origin.send(st.reply(stanza):tag("query", { xmlns = "urn:xmpp:rooyee:app:v1" })
		:tag("token"):text(seed.token(event.origin.username) or ""));
	return true;
end);
