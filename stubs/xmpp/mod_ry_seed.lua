-- Seed users and departments of the stand-in XMPP server, read from the EMAP stand-in's seed (ry_seed_file),
-- so both stand-ins know the same people. Other modules use it through module:depends("ry_seed").
local json = require "util.json";

local f = assert(io.open(module:get_option_string("ry_seed_file")));
local data = json.decode(f:read("a"));
f:close();

local by_id = {};
for _, p in ipairs(data.persons) do by_id[p.userid:lower()] = p; end

function persons() return data.persons; end
function departments() return data.departments; end
function person(userid) return userid and by_id[userid:lower()]; end
