-- Stand-in XMPP server for the messenger (com.lannonix.unicorn): Debian's prosody with the modules in this folder.
-- start.sh fills in the @...@ values and writes the result to its run dir.
run_as_root = true
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/data"
certificates = "@RUN@/data"
plugin_paths = { "@XMPP@" }
log = { { levels = { min = "@LOGLEVEL@" }, to = "file", filename = "@RUN@/prosody.log" } }

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
s2s_ports = {}
component_ports = {}
http_ports = { @HTTP_PORT@ }
http_interfaces = { "127.0.0.1" }
https_ports = {}
http_host = "127.0.0.1"

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "emap"
ry_token_file = "@TOKENS@"
ry_seed_file = "@SEED@"
ry_xmpp_seed_file = "@XMPP@/xmpp-seed.json"
ry_socks5_port = @SOCKS_PORT@
storage = "internal"

modules_enabled = {
    "roster", "saslauth", "disco", "private", "vcard", "time", "ping", "offline",
    "ry_organization", "ry_roaming", "ry_rtp", "ry_outband", "ry_search", "ry_config",
}

VirtualHost "@DOMAIN@"

Component "groupchat.@DOMAIN@" "ry_groupchat"
    modules_enabled = { "disco" }
Component "offlinefile.@DOMAIN@" "ry_offlinefile"
    modules_enabled = { "disco" }
Component "app.@DOMAIN@" "ry_app"
    modules_enabled = { "disco" }
Component "coworkers.@DOMAIN@" "ry_coworkers"
    modules_enabled = { "disco" }
Component "lbs.@DOMAIN@" "ry_lbs"
    modules_enabled = { "disco" }
