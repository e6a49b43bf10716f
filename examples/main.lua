-- A Corona app that reads the GalriNix simulator: it opens it, connects, loads the "EEG" profile,
-- samples and runs a session, and prints what the plugin reports: each kind of report the first
-- time it comes, and every score and battery report.
local galrinix = require "plugin.galrinix"

local seen = {}

local function onGalriNix(event)
    if event.index == 2100 then
        -- the profile is loaded: sample band states, levels and serial bands, and score a session
        galrinix.fbStartSampling(2 + 4 + 16)
        galrinix.fbStartSession()
    end
    if not seen[event.index] or event.index == 3000 or event.index == 8000 then
        seen[event.index] = true
        print(string.format("%5d  %s", event.index, event.data))
    end
end

galrinix.init(onGalriNix)
galrinix.fbOpen(1)
galrinix.fbConnect()
galrinix.fbLoadProfile("EEG")

local ok, message = pcall(galrinix.fbSetInternalBoost, "yes")
print("fbSetInternalBoost(\"yes\") is refused: " .. tostring(message))
