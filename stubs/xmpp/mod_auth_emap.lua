-- Login of the stand-in XMPP server: the password is the OA user token that the EMAP stand-in issued to that
-- user (stubs/servers/java/stubs/emap/EmapServer writes them to ry_token_file, "userid=token" a line).
-- The accounts are the seeded persons (ry_seed_file).
local new_sasl = require "util.sasl".new;
local seed = module:depends("ry_seed");

local provider = {};

function provider.test_password(username, password)
	local token = seed.token(username);
	if token and token ~= "" and token == password then return true; end
	return nil, "Auth failed. Invalid username or token.";
end

function provider.user_exists(username)
	return seed.person(username) ~= nil;
end

function provider.users()
	local names = {};
	for _, p in ipairs(seed.persons()) do names[#names + 1] = p.userid:lower(); end
	return coroutine.wrap(function() for _, n in ipairs(names) do coroutine.yield(n); end end);
end

function provider.set_password() return nil, "The token comes from the EMAP sign-in"; end
function provider.create_user() return nil, "Accounts come from the seed"; end
function provider.delete_user() return nil, "Accounts come from the seed"; end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);
