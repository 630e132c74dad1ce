-- Chat server for the tests and the launcher (Debian's prosody), loopback only.
-- TestEnv writes a copy with @DIR@ set to a folder under target/ and @IP@ to the loopback address that the
-- chat domain resolves to, and starts it when port 5222 is closed there.
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@"
log = { info = "@DIR@/prosody.log" }
interfaces = { "@IP@" }
c2s_ports = { 5222 }
-- own modules (mod_conflict_plain.lua) beside this file in stubs/prosody
plugin_paths = { "@DIR@/../../stubs/prosody" }
modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "iq", "register", "offline", "ping", "private", "vcard", "mam", "conflict_plain" }
modules_disabled = { "s2s", "tls", "http" }
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
allow_registration = true
min_seconds_between_registrations = 0
-- Chat history: mod_mam keeps every chat message in an SQL archive (sqlite file prosody.sqlite in data_path);
-- the backend replacement reads it for /im/getImList (Debian package lua-dbi-sqlite3)
storage = { archive = "sql" }
sql = { driver = "SQLite3", database = "prosody.sqlite" }
default_archive_policy = true
archive_expires_after = "never"
VirtualHost "pregcare.example"
