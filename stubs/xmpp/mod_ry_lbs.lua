-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- Location component (urn:xmpp:rooyee:lbs:v1): a range query records where the asker is and answers the other users
-- whose last recorded position lies within the given distance (metres).
local st = require "util.stanza";
local jid = require "util.jid";

local NS = "urn:xmpp:rooyee:lbs:v1";
local positions = {}; -- bare JID -> { lat, lon }
module:add_identity("component", "generic", "location");
module:add_feature(NS);

local function distance(a, b)
	local r, rad = 6371000, math.pi / 180;
	local dlat, dlon = (b.lat - a.lat) * rad, (b.lon - a.lon) * rad;
	local h = math.sin(dlat / 2) ^ 2 + math.cos(a.lat * rad) * math.cos(b.lat * rad) * math.sin(dlon / 2) ^ 2;
	return 2 * r * math.asin(math.sqrt(h));
end

module:hook("iq-get/host/"..NS..":query", function(event)
	local stanza = event.stanza;
	local range = stanza.tags[1]:get_child("range");
	local me = { lat = tonumber(range and range.attr.lat), lon = tonumber(range and range.attr.lon) };
	local within = tonumber(range and range.attr.distance);
	if not (me.lat and me.lon and within) then
		event.origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	local user = jid.bare(stanza.attr.from);
	positions[user] = me;
	local reply = st.reply(stanza):tag("query", { xmlns = NS });
	for other, pos in pairs(positions) do
		if other ~= user and distance(me, pos) <= within then
			reply:tag("item", { jid = other, lat = tostring(pos.lat), lon = tostring(pos.lon) }):up();
		end
	end
	event.origin.send(reply);
	return true;
end);
