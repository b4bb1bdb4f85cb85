-- Seed data of the stand-in XMPP server: users and departments from the EMAP stand-in's seed (ry_seed_file), so
-- both stand-ins know the same people, and the server's own settings and applications (xmpp-seed.json beside this
-- file). Other modules use it through module:depends("ry_seed").
local json = require "util.json";

local function load(path)
	local f = assert(io.open(path));
	local data = json.decode(f:read("a"));
	f:close();
	return data;
end
local data = load(module:get_option_string("ry_seed_file"));
local own = load(module:get_option_string("ry_xmpp_seed_file"));

local by_id = {};
for _, p in ipairs(data.persons) do by_id[p.userid:lower()] = p; end

function persons() return data.persons; end
function departments() return data.departments; end
function person(userid) return userid and by_id[userid:lower()]; end
function settings() return own; end
function token(username)
	local f = io.open(module:get_option_string("ry_token_file"));
	if not f then return nil; end
	for line in f:lines() do
		local user, value = line:match("^([^=]+)=(.*)$");
		if user and user:lower() == username then f:close(); return value; end
	end
	f:close();
end
