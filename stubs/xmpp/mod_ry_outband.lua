-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- urn:xmpp:rooyee:outbandaccounts:v2 on the domain: the user's SIP account on the SIP server named in xmpp-seed.json
-- (account = the OA user name, password = the OA token the EMAP stand-in issued).
local st = require "util.stanza";
local seed = module:depends("ry_seed");

local NS = "urn:xmpp:rooyee:outbandaccounts:v2";
module:add_feature(NS);

module:hook("iq-get/host/"..NS..":query", function(event)
	local reply = st.reply(event.stanza):tag("query", { xmlns = NS });
	local sip, user = seed.settings().sip, event.origin.username;
	if sip then
		reply:tag("entry", { xmlns = NS..":sip" })
			:text_tag("account", user):text_tag("username", user):text_tag("password", seed.token(user) or "")
			:text_tag("regserver", sip.regserver):text_tag("proxyserver", sip.proxyserver)
			:text_tag("proxyport", sip.proxyport):text_tag("regtimeout", sip.regtimeout);
	end
	event.origin.send(reply);
	return true;
end);
