-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- The "storage:config" pubsub node on the domain: each user's settings (items privacy and presence as the client
-- publishes them) plus the server's organization settings (xmpp-seed.json). A publish is pushed to the user's other
-- sessions as a pubsub event.
local st = require "util.stanza";
local seed = module:depends("ry_seed");

local NS, NS_EVENT = "http://jabber.org/protocol/pubsub", "http://jabber.org/protocol/pubsub#event";
local NODE = "storage:config";
local store = module:open_store("ry_config");

local function organization_item()
	local o = seed.settings().organization_config or {};
	return st.stanza("item", { id = "organization" }):tag("organization", { xmlns = "urn:xmpp:rooyee:configuration:organization:v1" })
		:text_tag("sort", o.sort):text_tag("disable_presence", o.disable_presence):text_tag("default_weights", o.default_weights):up();
end

module:hook("iq-get/host/"..NS..":pubsub", function(event)
	local stanza = event.stanza;
	local items = stanza.tags[1]:get_child("items");
	if not items or items.attr.node ~= NODE then return; end
	local reply = st.reply(stanza):tag("pubsub", { xmlns = NS }):tag("items", { node = NODE });
	for id, payload in pairs(store:get(event.origin.username) or {}) do
		reply:tag("item", { id = id }):add_child(st.deserialize(payload)):up();
	end
	reply:add_child(organization_item());
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/host/"..NS..":pubsub", function(event)
	local origin, stanza = event.origin, event.stanza;
	local publish = stanza.tags[1]:get_child("publish");
	local item = publish and publish:get_child("item");
	if not publish or publish.attr.node ~= NODE then return; end
	if not (item and item.attr.id and item.tags[1]) or item.attr.id == "organization" then
		origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	local all = store:get(origin.username) or {};
	all[item.attr.id] = st.preserialize(item.tags[1]);
	store:set(origin.username, all);
	origin.send(st.reply(stanza));
	local event_message = st.message({ from = module.host }):tag("event", { xmlns = NS_EVENT })
		:tag("items", { node = NODE }):add_child(st.clone(item));
	for _, session in pairs(prosody.bare_sessions[origin.username.."@"..module.host].sessions) do
		if session ~= origin then
			local m = st.clone(event_message);
			m.attr.to = session.full_jid;
			session.send(m);
		end
	end
	return true;
end);
