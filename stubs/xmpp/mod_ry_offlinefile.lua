-- Part of the stand-in XMPP server for the messenger (prosody with the modules of this folder, see prosody.cfg.lua).
-- Offline-file component (urn:xmpp:rooyee:offlinefile:v1): stores files by hash so images, voice, video and files
-- reach the other side. A transfer is a Jingle session with this component (session-initiate = upload,
-- session-accept = download, session-terminate ends it); the bytes go through the SOCKS5 store named by the
-- bytestreams query (XEP-0065): the client CONNECTs to SHA1(sid + its full JID + this JID) and writes the file (upload)
-- or reads it until the store closes the connection (download).
module:set_global();
local st = require "util.stanza";
local sha1 = require "util.hashes".sha1;

local NS = "urn:xmpp:rooyee:offlinefile:v1";
local NS_JINGLE = "urn:xmpp:jingle:1";
local NS_BYTESTREAMS = "http://jabber.org/protocol/bytestreams";
local port = module:get_option_number("ry_socks5_port", 15777);
local dir = prosody.paths.data.."/ry_offlinefile";
os.execute("mkdir -p '"..dir.."'");
local sessions = {}; -- digest -> { upload = bool, hash, sid }
local by_sid = {};
local function path(hash) return dir.."/"..hash:gsub("[^%w%-_.]", "_"); end
local function stored(hash)
	local f = io.open(path(hash), "rb");
	if f then f:close(); return true; end
end

-- Loaded once for all hosts (the SOCKS5 store is a global network service); add_host serves each component.
function module.add_host(module)
	local host = module.host;
	module:add_identity("store", "file", "offline files");
	module:add_feature(NS);
	module:add_feature(NS_JINGLE);
	module:add_feature(NS_BYTESTREAMS);

	module:hook("iq-set/host/"..NS_JINGLE..":jingle", function(event)
		local origin, stanza = event.origin, event.stanza;
		local jingle = stanza.tags[1];
		local action, sid, from = jingle.attr.action, jingle.attr.sid, stanza.attr.from;
		local desc = jingle:find("content/{"..NS.."}description");
		if action == "session-initiate" or action == "session-accept" then
			local hash = desc and desc.attr.hash;
			if not sid or not hash or hash == "" then
				origin.send(st.error_reply(stanza, "modify", "bad-request"));
				return true;
			end
			if action == "session-accept" and not stored(hash) then
				origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
				return true;
			end
			local s = { upload = action == "session-initiate", hash = hash, sid = sid };
			sessions[sha1(sid..from..host, true)] = s;
			by_sid[sid] = s;
		elseif action == "session-terminate" then
			local s = by_sid[sid];
			if s then
				by_sid[sid] = nil;
				for digest, other in pairs(sessions) do
					if other == s then sessions[digest] = nil; end
				end
			end
		else
			origin.send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
			return true;
		end
		origin.send(st.reply(stanza));
		return true;
	end);

	module:hook("iq-get/host/"..NS_BYTESTREAMS..":query", function(event)
		local stanza = event.stanza;
		event.origin.send(st.reply(stanza):tag("query", { xmlns = NS_BYTESTREAMS, sid = stanza.tags[1].attr.sid })
			:tag("streamhost", { jid = host, host = "127.0.0.1", port = tostring(port) }));
		return true;
	end);
end

-- The SOCKS5 store: greeting, CONNECT to the session's digest (port 0), then the file's bytes.
local listener, conns = {}, {};

function listener.onincoming(conn, data)
	local c = conns[conn] or { buf = "" };
	conns[conn] = c;
	if c.file then c.file:write(data); return; end
	c.buf = c.buf..data;
	if not c.greeted then
		if #c.buf < 2 or #c.buf < 2 + c.buf:byte(2) then return; end
		c.buf, c.greeted = c.buf:sub(3 + c.buf:byte(2)), true;
		conn:write("\5\0");
	end
	if #c.buf < 5 or #c.buf < 7 + c.buf:byte(5) then return; end
	local len = c.buf:byte(5);
	local digest, rest = c.buf:sub(6, 5 + len), c.buf:sub(8 + len);
	local s = sessions[digest];
	if c.buf:sub(1, 4) ~= "\5\1\0\3" or not s then
		conn:write("\5\4\0\3"..string.char(len)..digest.."\0\0");
		conn:close();
		return;
	end
	conn:write("\5\0\0\3"..string.char(len)..digest.."\0\0");
	if s.upload then
		c.file, c.hash = io.open(path(s.hash)..".part", "wb"), s.hash;
		c.file:write(rest);
	else
		local f = io.open(path(s.hash), "rb");
		conn:write(f:read("a"));
		f:close();
		conn:close();
	end
end

function listener.ondisconnect(conn)
	local c = conns[conn];
	conns[conn] = nil;
	if c and c.file then
		c.file:close();
		os.rename(path(c.hash)..".part", path(c.hash));
	end
end

module:provides("net", { name = "ry_socks5", default_port = port, listener = listener });
