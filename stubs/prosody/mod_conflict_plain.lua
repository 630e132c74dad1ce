-- Chat server module (loopback test setup): when an account logs in again with a resource that is in use,
-- the older session ends with a plain <conflict/> stream error, without the <text/> that prosody adds.
-- Smack 3.2.1 names a stream error after its last child element, so only this form reaches the app as
-- "stream:error (conflict)", which service/TaxiConnectionListener reads as "logged in elsewhere".
module:hook("pre-resource-bind", function (event)
	local session, resource = event.session, event.resource;
	local user = prosody.hosts[session.host].sessions[session.username];
	local old = user and resource and user.sessions[resource];
	if old and old ~= session then
		old:close({ condition = "conflict" });
	end
end);
