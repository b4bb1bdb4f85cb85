-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- jabber:iq:search on the domain: the keyword form (user#keyword, answers search#jid) and the user form (user#region,
-- user#city, user#nickname, user#fullname, user#sex, user#online; answers user#vcard_jid) over the seeded persons and
-- the vCards they stored, paged by RSM index/max.
local st = require "util.stanza";
local seed = module:depends("ry_seed");

local NS, NS_DATA, NS_RSM = "jabber:iq:search", "jabber:x:data", "http://jabber.org/protocol/rsm";
local vcards = module:open_store("vcard");
module:add_feature(NS);

local function has(value, want) return (value or ""):lower():find(want:lower(), 1, true) ~= nil; end

local function matches(p, fields)
	local username = p.userid:lower();
	if fields["user#keyword"] then
		local k = fields["user#keyword"];
		return has(username, k) or has(p.username, k) or has(p.phone, k) or has(p.email, k);
	end
	local vcard = vcards:get(username);
	vcard = vcard and st.deserialize(vcard);
	local function vc(path) return vcard and vcard:find(path) or ""; end
	local checks = {
		["user#fullname"] = p.username, ["user#sex"] = p.hr and p.hr.sex, ["user#nickname"] = vc("NICKNAME#"),
		["user#region"] = vc("ADR/REGION#"), ["user#city"] = vc("ADR/LOCALITY#"),
	};
	for var, value in pairs(checks) do
		if fields[var] and not has(value, fields[var]) then return false; end
	end
	if fields["user#online"] == "1" or fields["user#online"] == "true" then
		local user = prosody.bare_sessions[username.."@"..module.host];
		if not user then return false; end
	end
	return true;
end

module:hook("iq-set/host/"..NS..":query", function(event)
	local stanza = event.stanza;
	local q = stanza.tags[1];
	local fields = {};
	for f in (q:get_child("x", NS_DATA) or st.stanza("x")):childtags("field") do
		local v = f:get_child_text("value");
		if v and v ~= "" and f.attr.var ~= "FORM_TYPE" then fields[f.attr.var] = v; end
	end
	local found = {};
	for _, p in ipairs(seed.persons()) do
		if p.deleteflag ~= "Y" and matches(p, fields) then found[#found + 1] = p.userid:lower().."@"..module.host; end
	end
	local var = fields["user#keyword"] and "search#jid" or "user#vcard_jid";
	local set = q:get_child("set", NS_RSM);
	local index = tonumber(set and set:get_child_text("index") or "") or 0;
	local max = tonumber(set and set:get_child_text("max") or "") or #found;
	local x = st.stanza("x", { xmlns = NS_DATA, type = "result" }):tag("reported"):tag("field", { var = var }):up():up();
	for i = index + 1, math.min(index + max, #found) do
		x:tag("item"):tag("field", { var = var }):text_tag("value", found[i]):up():up();
	end
	event.origin.send(st.reply(stanza):tag("query", { xmlns = NS }):add_child(x)
		:tag("set", { xmlns = NS_RSM }):text_tag("count", tostring(#found)));
	return true;
end);
