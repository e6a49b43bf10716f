package plugin.galrinix;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.galrinix.libfocusband.api.galrinixListener;
import com.galrinix.libfocusband.galrinix;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener, galrinixListener,
		CoronaActivity.OnRequestPermissionsResultHandler {

	// Event name the listener passed to init() must handle
	private static final String EVENT_NAME = "galrinix";
	private final String TAG = "GalrinixPlugin";

	private LuaState state = null;
	CoronaRuntimeTaskDispatcher taskDispatcher;

	/**
	 * These indexes travel as the event's "index" field so Lua can tell login and permission
	 * replies apart from library data.
	 */
	int LOGINDATA = 9900;
	int PERMISSION = 9910;
	/**
	 * Lua registry ID of the Lua listener function that receives the library data events.
	 * Remember to manage this value to avoid memory leaks.
	 * Set to -1 while no listener is registered.
	 */
	private int fListener = -1;

	/**
	 * Loads the plugin.
	 */
	public LuaLoader() {
		// Add this LuaLoader instance to the Corona listener list.
		CoronaEnvironment.addRuntimeListener(this);		// Add this instance to call onLoded, onStarted, ...
	}

	/**
	 * This corresponds to the Corona Lua function it invokes and receives the user data
	 * with it, which is the plugin and the function name (hence NamedJavaFunction and
	 * getName in the individual objects)
	 * @param luaState is the LuaState object used to convert return values from Lua to Java and back again.
	 */
	@Override
	public int invoke(LuaState luaState) {
		// The state from the require() call is kept on the instance.
		this.state = luaState;

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new InitWrapper(),
				new fbOpenWrapper(),
				new fbCloseWrapper(),
				new fbConnectWrapper(),
				new fbDisconnectWrapper(),
				new fbResetPairWrapper(),
				new fbPowerDownWrapper(),
				new fbSetMasterGainWrapper(),
				new fbGetMasterGainWrapper(),
				new fbGetFirmwareVersionWrapper(),
				new fbGetLibraryVersionWrapper(),
				new fbGetFrequencyBandNamesWrapper(),
				new fbLoadProfileWrapper(),
				new fbStartSamplingWrapper(),
				new fbStopSamplingWrapper(),
				new fbGetSerialNumberWrapper(),
				new fbFindGalriNixWrapper(),
				new fbGetGalriNixGainWrapper(),
				new fbSetGalriNixGainWrapper(),
				new fbGetSignalGainWrapper(),
				new fbSetSignalGainWrapper(),
				new fbExitWrapper(),
				new fbSetSampleRateWrapper(),
				new fbGetSampleRateWrapper(),
				new fbGetAvailableProfilesWrapper(),
				new fbGetLoginWrapper(),
				new fbSetLoginWrapper(),
				new fbSetArtifactSuppressionWrapper(),
				new fbSetInternalBoostWrapper(),
				new fbSetDelayedStartWrapper(),
				new fbGetPermissionWrapper(),
				new fbPairWithWrapper(),
				new fbStopDiscoveryWrapper(),
				new fbStartSessionWrapper(),
				new fbStopSessionWrapper(),
				new fbSetSaveRawDataFileWrapper(),
				new fbGetBFVWrapper()
		};

		// Register this plugin into Lua with the following functions.
		String libName = luaState.toString( 1 );
		// register leaves the library table on the stack, which is what the return 1 below hands
		// to require().
		luaState.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library
		return 1;
	}

	/**
	 * has data from library to send as an event to the listener
	 */
	@Override
	public void didReceiveGalriNixData(int dataIndex, List dataToSend) {
		// convert List to String
		String dataString = dataToSend.toString();
		// List.toString() gives "[a, b]"; stripping the brackets and turning ", " into "," yields
		// "a,b". For example [1, 2.5] becomes "1,2.5", an empty list becomes "" and a null element
		// becomes "null".
		dataString = dataString.substring(1,dataString.length()-1).replaceAll(", ",",");

		// This only logs; the event is still queued and dispatched with the current fListener
		// value.
		if (fListener==-1) {
            Log.d(TAG,"Need to initialize  client service!");
        }
		//tell this to listener
		final int index = dataIndex;
		// index and value are copied into finals so the anonymous task can capture them after this
		// method returns.
		final String value = dataString;

		// Sends the data back to the listener using a CoronaRuntimeTask object.
		// This causes the Lua listener to be invoked in the Corona runtime thread.
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send( new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				// Fetch Lua state.
				LuaState L = runtime.getLuaState();

				// Push an event table onto the Lua stack.
				CoronaLua.newEvent(L, EVENT_NAME);

				// Push the returned library data value it to the Lua event table.
				L.pushNumber(index);
				// At -2 is the event table under the pushed value; setField stores the value there
				// and pops it, so the table is back on top for the next field.
				L.setField(-2, "index");
				L.pushString(value);
				L.setField(-2, "data");

				// Dispatch the library data event to the Lua listener.
				try {
					// The 0 means no results are expected back from the Lua listener.
					CoronaLua.dispatchEvent(L, fListener, 0);
				} catch (Exception err) {
					// dispatch errors are ignored
				}

			}
		});
	}

	// [Lua] init (listener)
	public int init(LuaState L) {
		// Set up a listener so we can get data from the library
		int listenerIndex = 1;
		// fListener is only replaced when argument 1 is a listener for EVENT_NAME; otherwise any
		// earlier reference stays in place.
		if ( CoronaLua.isListener( L, listenerIndex, EVENT_NAME ) ) {
			CoronaLua.deleteRef(L, fListener);
			fListener = CoronaLua.newRef(L, listenerIndex);
		}

		// init for galrinix library; a later init finds the thread's looper already there
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		myGalriNix = galrinix.getInstance(CoronaEnvironment.getApplicationContext());
		// The listener is set before init() so data the library reports during init() already
		// reaches didReceiveGalriNixData.
		myGalriNix.setListener(this); // need listener for galrinix data
		myGalriNix.init();

		return 0;
	}

	// [Lua] fbOpen(useSimulator)
	public int fbOpen(LuaState L) {
		// determine sampleSource to use
		galrinixListener.sampleSource sampleSource;
		int useSimulator = L.toInteger(1);
		// Only the value 1 selects the simulator; anything else, including nil (read as 0),
		// selects the real band.
		if (useSimulator==1) {
			sampleSource = galrinixListener.sampleSource.sampleFromSimulator;
		}
		else {
			sampleSource = galrinixListener.sampleSource.sampleFromGalriNix;
		}

		myGalriNix.fbOpenWithSource(sampleSource, false);
		return 0;
	}

	// [Lua] fbClose()
	public int fbClose(LuaState L) {
		myGalriNix.fbClose();
		return 0;
	}

	// [Lua] fbConnect()
	public int fbConnect(LuaState L) {
		myGalriNix.fbDiscoverFocusBands();

		return 0;
	}

	// [Lua] fbLoadProfile(profileName)
	public int fbLoadProfile(LuaState L) {
		final String profile = L.toString(1);

		// The profile is loaded on the UI thread; profile is final so the Runnable can capture it.
		CoronaEnvironment.getCoronaActivity().runOnUiThread( new Runnable() {
			public void run() {
				myGalriNix.fbLoadProfile(profile);
			}
		});

		return 0;
	}

	// [Lua] fbStartSampling(frequency)
	public int fbStartSampling(LuaState L) {
		int frequency = L.toInteger(1);
		Log.d(TAG,"========== Start Sampling " + frequency);
		myGalriNix.fbStartSampling(frequency);
		return 0;
	}

	// [Lua] fbDisconnect()
	public int fbDisconnect(LuaState L) {
		myGalriNix.fbDisconnect();
		return 0;
	}

	// [Lua] fbResetPair()
	public int fbResetPair(LuaState L) {
		myGalriNix.fbResetPair();
		return 0;
	}

	// [Lua] fbPairWith(bandName)
	public int fbPairWith(LuaState L) {
		String bandName = L.toString( 1 );
		myGalriNix.fbPairWith(bandName);
		return 0;
	}

	// [Lua] fbPowerDown()
	public int fbPowerDown(LuaState L) {
		myGalriNix.fbPowerDown();
		return 0;
	}

	// [Lua] fbSetMasterGain(gain)
	public int fbSetMasterGain(LuaState L) {
		int gain = L.toInteger(1);
		myGalriNix.fbSetMasterGain(gain);
		return 0;
	}

	// [Lua] fbGetMasterGain()
	public int fbGetMasterGain(LuaState L) {
		myGalriNix.fbGetMasterGain();
		return 0;
	}

	// [Lua] fbGetFirmwareVersion()
	public int fbGetFirmwareVersion(LuaState L) {
		myGalriNix.fbGetFirmwareVersion();
		// The serial number is requested as well; both answers come back as events through
		// didReceiveGalriNixData, not as return values.
		myGalriNix.fbGetSerialNumber(); // do this to get galrinix serial number
		return 0;
	}

	// [Lua] fbGetLibraryVersion()
	public int fbGetLibraryVersion(LuaState L) {
		myGalriNix.fbGetLibraryVersion();
		return 0;
	}

	// [Lua] fbGetFrequencyBandNames()
	public int fbGetFrequencyBandNames(LuaState L) {
		myGalriNix.fbGetFrequencyBandNames();
		return 0;
	}

	// [Lua] fbStopSampling()
	public int fbStopSampling(LuaState L) {
		myGalriNix.fbStopSampling();
		return 0;
	}

	// [Lua] fbStartSession()
	public int fbStartSession(LuaState L) {
		myGalriNix.fbStartSession();
		return 0;
	}

	// [Lua] fbStopSession()
	public int fbStopSession(LuaState L) {
		myGalriNix.fbStopSession();
		return 0;
	}

	// [Lua] fbSetSaveRawDataFile(bool)
	public int fbSetSaveRawDataFile(LuaState L) {
		// checkBoolean raises a Lua error when argument 1 is not a boolean, so nothing below runs
		// in that case.
		boolean saveRawData = L.checkBoolean(1);
		File applicationDirectory = CoronaEnvironment.getDocumentsDirectory(CoronaEnvironment.getApplicationContext()); // application sandbox folder
		myGalriNix.fbSetSaveRawDataFile(saveRawData, applicationDirectory);
		return 0;
	}

	// [Lua] fbGetSerialNumber()
	public int fbGetSerialNumber(LuaState L) {
		myGalriNix.fbGetSerialNumber();
		return 0;
	}

	// [Lua] fbFindGalriNix()
	public int fbFindGalriNix(LuaState L) {
		myGalriNix.fbFindGalriNix();
		return 0;
	}

	// [Lua] fbSetGalriNixGain(gain)
	public int fbSetGalriNixGain(LuaState L) {
		int gain = L.toInteger(1);
		myGalriNix.fbSetGalriNixGain(gain);
		return 0;
	}

	// [Lua] fbGetGalriNixGain()
	public int fbGetGalriNixGain(LuaState L) {
		myGalriNix.fbGetGalriNixGain();
		return 0;
	}

	// [Lua] fbSetSignalGain()
	public int fbSetSignalGain(LuaState L) {
		// not implemented; the argument is read and ignored
		L.toInteger(1);
		return 0;
	}

	// [Lua] fbSetSampleRate()
	public int fbSetSampleRate(LuaState L) {
		// not implemented; the argument is read and ignored
		L.toInteger(1);
		return 0;
	}

	// [Lua] fbSetArtifactSuppression(bool)
	public int fbSetArtifactSuppression(LuaState L) {
		boolean mode = L.checkBoolean(1);
		myGalriNix.fbSetArtifactSuppression(mode);
		return 0;
	}

	// [Lua] fbSetInternalBoost(bool)
	public int fbSetInternalBoost(LuaState L) {
		boolean mode = L.checkBoolean(1);
		myGalriNix.fbSetInternalBoost(mode);
		return 0;
	}

	// [Lua] fbSetDelayedStart(bool)
	public int fbSetDelayedStart(LuaState L) {
		boolean mode = L.checkBoolean(1);
		myGalriNix.fbSetDelayedStart(mode);
		return 0;
	}

	// [Lua] fbGetPermission()
	public int fbGetPermission(LuaState L) {
		// Check if permission was granted by the user. (Android 6 feature)
		int result = 0;
		String permissionName = android.Manifest.permission.ACCESS_FINE_LOCATION;
		com.ansca.corona.permissions.PermissionsServices permissionsServices = new com.ansca.corona.permissions.PermissionsServices(
				CoronaEnvironment.getApplicationContext());
		com.ansca.corona.permissions.PermissionState permissionState = permissionsServices.getPermissionStateFor(permissionName);
		// GRANTED and UNKNOWN report 1 at once. DENIED reports later through
		// onHandleRequestPermissionsResult. MISSING only shows the alert and sends no event.
		switch (permissionState) {
			case GRANTED:
				result = 1;
				List list = new ArrayList();
				list.add(result);
				didReceiveGalriNixData(PERMISSION, list);
				break;
			case DENIED:
				// This object is passed as the handler, so the user's answer arrives in
				// onHandleRequestPermissionsResult.
				permissionsServices.requestPermissions(new com.ansca.corona.permissions.PermissionsSettings(permissionName), this);
				break;
			case MISSING:
				permissionsServices.showPermissionMissingFromManifestAlert(
						permissionName, "Plugin requires access to the device's location!");
				break;
			case UNKNOWN:
			default:
				result = 1;
				List list2 = new ArrayList();
				list2.add(result);
				didReceiveGalriNixData(PERMISSION, list2);
				break;
		}
		return 0;
	}

	// on request permission
	@Override
	public void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// The handler is unregistered first so it is not called again for the same request, and
		// the settings are marked as serviced.
		com.ansca.corona.permissions.PermissionsSettings settings = activity.unregisterRequestPermissionsResultHandler(this);
		if (settings != null) {
			settings.markAsServiced();
		}

		String permissionName = android.Manifest.permission.ACCESS_FINE_LOCATION;
		com.ansca.corona.permissions.PermissionsServices permissionsServices = new com.ansca.corona.permissions.PermissionsServices(activity);
		com.ansca.corona.permissions.PermissionState permissionState = permissionsServices.getPermissionStateFor(permissionName);

		// The permission state is read again rather than taken from grantResults; 1 is sent when
		// granted and 0 otherwise, both under the PERMISSION index.
		if (permissionState == com.ansca.corona.permissions.PermissionState.GRANTED) {
			int result = 1;
			List list = new ArrayList();
			list.add(result);
			didReceiveGalriNixData(PERMISSION, list);

		}
		else {
			int result = 0;
			List list = new ArrayList();
			list.add(result);
			didReceiveGalriNixData(PERMISSION, list);
		}

	}

		// [Lua] fbGetLogin()
	public int fbGetLogin(LuaState L) {
		Log.d(TAG,"========== fbGetLogin ==========");

		// Get Shared prefrences and search for stored userID, authID
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CoronaEnvironment.getApplicationContext());
        Log.d(TAG, "All " + sharedPref.getAll().keySet());

        // send back userID, authID to client
        List list = new ArrayList();
        // A missing key yields null, which reaches Lua as the text "null" inside the data string.
        list.add(sharedPref.getString("userID", null));
        list.add(sharedPref.getString("authID", null));

        // The reply comes back as an event, not as a return value, so the Lua listener must
        // already be registered.
        didReceiveGalriNixData(LOGINDATA,list);

        return 0;
    }

    // [Lua] fbSetLogin(Table)
    public int fbSetLogin(LuaState L) {
        // get shared preferences and store userID, authID,
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CoronaEnvironment.getApplicationContext());
        String key;
        String value;

        try {
            L.checkType(1, LuaType.TABLE);

            // pushNil starts the table walk and pop(1) removes the value while keeping the key for
            // the next L.next call. A continue still runs pop(1), so skipped entries keep the
            // stack balanced.
            for (L.pushNil(); L.next(1); L.pop(1))
            {
                // Get the debug information for our table key and value
                LuaType keyDebugInfo = L.type(-2);
                LuaType valueDebugInfo = L.type(-1);

                key = null;
                value = null;

                // Copy the key and value.
                switch (keyDebugInfo)
                {
                    case STRING:
                        key = L.toString(-2);
                        break;
                    case NUMBER:
                        // Numeric keys are truncated to int, so key 2.7 is stored as "2".
                        key = Integer.toString(L.toInteger(-2));
                        break;
                }

                // Keys that are neither strings nor numbers are skipped.
                if (key == null) { continue; }

                switch (valueDebugInfo)
                {
                    case STRING:
                        value = L.toString(-1);
                        break;
                    case NUMBER:
                        value = Integer.toString(L.toInteger(-1));
                        break;
                    case BOOLEAN:
                        value = Boolean.toString(L.toBoolean(-1));
                        break;
                    default:
                        // Other value types are stored as their type's display text, not their
                        // contents.
                        value = valueDebugInfo.displayText();
                        break;
                }

                if (value == null) { value = ""; }

				// store in shared prefrences NOT multi platform, Android Only, (Another approach is to use core storage runtime "documents")
				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putString(key, value);
				// commit() writes synchronously, once for each entry.
				edit.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        return 0;
    }

	// [Lua] fbStopDiscovery()
	public int fbStopDiscovery(LuaState L) {
		myGalriNix.fbStopDiscovery();
		return 0;
	}

	// [Lua] fbGetBFV(Table)
	public int fbGetBFV(LuaState L) {
		// read the table into a hashtable of integer values
		String key;
		String value;
		Hashtable<String, Object> bfvTable = new Hashtable<>();

		try {
			L.checkType(1, LuaType.TABLE);

			for (L.pushNil(); L.next(1); L.pop(1))
			{
				// Get the debug information for our table key and value
				LuaType keyDebugInfo = L.type(-2);
				LuaType valueDebugInfo = L.type(-1);

				key = null;
				value = null;

				// Copy the key and value.
				switch (keyDebugInfo)
				{
					case STRING:
						key = L.toString(-2);
						break;
					case NUMBER:
						key = Integer.toString(L.toInteger(-2));
						break;
				}

				if (key == null) { continue; }

				switch (valueDebugInfo)
				{
					case STRING:
						value = L.toString(-1);
						break;
					case NUMBER:
						value = Integer.toString(L.toInteger(-1));
						break;
					case BOOLEAN:
						value = Boolean.toString(L.toBoolean(-1));
						break;
					default:
						value = valueDebugInfo.displayText();
						break;
				}

				if (value == null) { value = ""; }

				// store in hashtable
				bfvTable.put(key, Integer.valueOf(value));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// focusbandlibrary requires hash table fo bfv data
		myGalriNix.fbGetBFV(bfvTable);

		return 0;
	}

	/**
	 * Called when this runtime is being terminated. Remove and resources you created first.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Delete the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = -1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Nothing to do here
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		// Nothing to do here
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		// Nothing to do here
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		// Nothing to do here
	}

	// Named Function "wrappers" for Lua to call. They call back into regular functions within this plugin.
	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState L) {
			return init(L);
		}
	}

	private class fbOpenWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbOpen";
		}
		@Override
		public int invoke(LuaState L) {
			return fbOpen(L);
		}
	}

	private class fbCloseWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbClose";
		}
		@Override
		public int invoke(LuaState L) {
			return fbClose(L);
		}
	}

	private class fbConnectWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbConnect";
		}
		@Override
		public int invoke(LuaState L) {
			return fbConnect(L);
		}
	}

	private class fbLoadProfileWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbLoadProfile";
		}
		@Override
		public int invoke(LuaState L) {
			return fbLoadProfile(L);
		}
	}

	private class fbStartSamplingWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbStartSampling";
		}
		@Override
		public int invoke(LuaState L) {
			return fbStartSampling(L);
		}
	}

	private class fbDisconnectWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbDisconnect";
		}
		@Override
		public int invoke(LuaState L) {
			return fbDisconnect(L);
		}
	}

	private class fbResetPairWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbResetPair";
		}
		@Override
		public int invoke(LuaState L) {
			return fbResetPair(L);
		}
	}

	private class fbPowerDownWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbPowerDown";
		}
		@Override
		public int invoke(LuaState L) {
			return fbPowerDown(L);
		}
	}

	private class fbSetMasterGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetMasterGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetMasterGain(L);
		}
	}

	private class fbGetMasterGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetMasterGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetMasterGain(L);
		}
	}

	private class fbGetFirmwareVersionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetFirmwareVersion";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetFirmwareVersion(L);
		}
	}

	private class fbGetLibraryVersionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetLibraryVersion";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetLibraryVersion(L);
		}
	}

	private class fbGetFrequencyBandNamesWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetFrequencyBandNames";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetFrequencyBandNames(L);
		}
	}

	private class fbStopSamplingWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbStopSampling";
		}
		@Override
		public int invoke(LuaState L) {
			return fbStopSampling(L);
		}
	}

	private class fbGetSerialNumberWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetSerialNumber";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetSerialNumber(L);
		}
	}

	private class fbFindGalriNixWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbFindGalriNix";
		}
		@Override
		public int invoke(LuaState L) {
			return fbFindGalriNix(L);
		}
	}

	private class fbGetGalriNixGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetGalriNixGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetGalriNixGain(L);
		}
	}

	private class fbSetGalriNixGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetGalriNixGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetGalriNixGain(L);
		}
	}

	private class fbGetSignalGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetSignalGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetSignalGain(L);
		}
	}

	private class fbSetSignalGainWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetSignalGain";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetSignalGain(L);
		}
	}

	private class fbExitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbExit";
		}
		@Override
		public int invoke(LuaState L) {
			return fbExit(L);
		}
	}

	private class fbSetSampleRateWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetSampleRate";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetSampleRate(L);
		}
	}

	private class fbGetSampleRateWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetSampleRate";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetSampleRate(L);
		}
	}

	private class fbGetAvailableProfilesWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetAvailableProfiles";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetAvailableProfiles(L);
		}
	}

	private class fbGetLoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetLogin";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetLogin(L);
		}
	}

	private class fbSetLoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetLogin";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetLogin(L);
		}
	}

	private class fbSetArtifactSuppressionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetArtifactSuppression";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetArtifactSuppression(L);
		}
	}

	private class fbSetInternalBoostWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetInternalBoost";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetInternalBoost(L);
		}
	}

	private class fbSetDelayedStartWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbSetDelayedStart";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetDelayedStart(L);
		}
	}

	private class fbGetPermissionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbGetPermission";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetPermission(L);
		}
	}

	private class fbPairWithWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fbPairWith";
		}
		@Override
		public int invoke(LuaState L) {
			return fbPairWith(L);
		}
	}

	private class fbStopDiscoveryWrapper implements NamedJavaFunction{
		@Override
		public String getName() {
			return "fbStopDiscovery";
		}
		@Override
		public int invoke(LuaState L) {
			return fbStopDiscovery(L);
		}
	}

	private class fbStartSessionWrapper implements NamedJavaFunction{
		@Override
		public String getName() {
			return "fbStartSession";
		}
		@Override
		public int invoke(LuaState L) {
			return fbStartSession(L);
		}
	}

	private class fbStopSessionWrapper implements NamedJavaFunction{
		@Override
		public String getName() {
			return "fbStopSession";
		}
		@Override
		public int invoke(LuaState L) {
			return fbStopSession(L);
		}
	}

	private class fbSetSaveRawDataFileWrapper implements NamedJavaFunction{
		@Override
		public String getName() {
			return "fbSetSaveRawDataFile";
		}
		@Override
		public int invoke(LuaState L) {
			return fbSetSaveRawDataFile(L);
		}
	}
	private class fbGetBFVWrapper implements NamedJavaFunction{
		@Override
		public String getName() {
			return "fbGetBFV";
		}
		@Override
		public int invoke(LuaState L) {
			return fbGetBFV(L);
		}
	}

	private galrinix myGalriNix;

	// does nothing
	public int fbExit(LuaState L) {
		return 0;
	}

    // does nothing
    public int fbGetAvailableProfiles(LuaState L) {
        return 0;
    }

	// does nothing
    public int fbGetSampleRate(LuaState L) {
        return 0;
    }

    // does nothing
    public int fbGetSignalGain(LuaState L) {
        return 0;
    }
}
