package com.tm.tethering;

import android.net.ConnectivityManager;

import com.tm.monitoring.Battery;
import com.tm.network.TetheringState;
import com.tm.quota.CellInfoEncoder;
import com.tm.quota.DateFormatter;
import com.tm.quota.ReflectiveHandle;
import com.tm.settings.prefs.CallPreferences;
import com.tm.traffic2.TrafficUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Works out which tethering interface is active and tags it with one of the UID_* values. Tracks
 * rx/tx deltas against a baseline that is taken when tracking on that interface begins.
 */
public final class TetheringTraffic
{
    // No tethering interface
    final public Integer UID_NONE = Integer.valueOf(0);
    // Wifi-only traffic
    final public Integer UID_WIFI = Integer.valueOf(1);
    // Usb-only traffic
    final public Integer UID_USB = Integer.valueOf(2);
    // Bluetooth-only traffic
    final public Integer UID_BLUETOOTH = Integer.valueOf(3);
    // Traffic captured with reflection
    final public Integer UID_REFLECTION = Integer.valueOf(4);

    final private String TAG = "RO.TetheringTraffic";

    // the current tethering associated UID
    private Integer interfaceUid = UID_NONE;

    /**
     * Deltas are measured from the stored baseline, not from the previous call, so they keep
     * growing until resetCounters runs.
     */
    private long deltaRx = 0;
    private long deltaTx = 0;

    // the variable used for rx storage in data structures
    final private Integer RX_KEY = Integer.valueOf(1);
    // the variable used for tx storage in data structures
    final private Integer TX_KEY = Integer.valueOf(2);
    // object reference to the connectivity manager service handlers
    private ReflectiveHandle reflectedManager = null;
    // counters snapshots mapping rx and tx values to respectively assigned variable names
    private HashMap<Integer, Long> mTetheringCounters = null;
    // State of the current network
    private TetheringState networkState = null;
    // mapping of the interface ids to the tethering interface names
    private HashMap<Integer, List<String>> mapInterfaceUid = null;
    // using a set to avoid possible duplicates
    private HashSet<String> knownInterfaces = null;
    // storage of the last interface
    private String lastInterface = "unknown";

    /**
     * Creates a new instance and initializes counters mapping.
     */
    public TetheringTraffic()
    {
        // Null when no ConnectivityManager is available; detectInterface then relies only on
        // probing /sys/class/net.
        reflectedManager = createReflectiveManager();
        // Both rx and tx will be mapped to a long any time interface changes
        // (adding or creating them on the fly).
        mTetheringCounters = new HashMap<Integer,Long>(2);
        // Created before loading so the persisted names are merged into an empty set.
        knownInterfaces = new HashSet<String>();
        loadKnownInterfaces();

        // May be null; canFallbackToWifi then treats the network as not mobile.
        networkState = (TetheringState) Battery.getTetheringState();

        // then create the traffic identifier lookup mapper
        mapInterfaceUid = new HashMap<Integer, List<String>>(3);

        /*
         * 1 is reserved for Wi-Fi
         * 2 is reserved for USB
         * 3 is reserved for bluetooth
         */
        List<String> interfaceNames = null;
        // uid for Wi-Fi
        interfaceNames = new ArrayList<String>();
        // Names in one group are alternatives; the probe in detectInterface accepts a group only
        // when exactly one of its names exists.
        interfaceNames.add("wlan0");
	    interfaceNames.add("wl0.1");
        mapInterfaceUid.put(UID_WIFI, interfaceNames);
        // uid for USB
        interfaceNames = new ArrayList<String>();
        interfaceNames.add("rndis0");
	    interfaceNames.add("usb0");
        mapInterfaceUid.put(UID_USB, interfaceNames);
        // uid for bluetooth
        interfaceNames = new ArrayList<String>();
        interfaceNames.add("bt-pan");
	    interfaceNames.add("bnep0");
        mapInterfaceUid.put(UID_BLUETOOTH, interfaceNames);
    }

    /**
     * Retrieves the associated interface id.
     * @return the associated interface id
     */
    public Integer getInterfaceUid()
    {
        return interfaceUid;
    }

    /**
     * Retrieves the values of the rx tethering traffic.
     * @return the tethering rx
     */
    public long getDeltaRx()
    {
        return deltaRx;
    }

    /**
     * Retrieves the values of the tx tethering traffic.
     * @return the tethering tx
     */
    public long getDeltaTx()
    {
        return deltaTx;
    }

    /**
     * @return '#'-separated string containing the known interfaces or empty
     */
    public String getKnownInterfaces(){
        // Returns "" when nothing is known; the name order follows HashSet iteration and is not
        // fixed.
        String toReturn="";
        if(knownInterfaces == null){
		    // return the empty string to avoid possible exceptions
        }else{
            StringBuilder builder = new StringBuilder();
            for(String element : knownInterfaces){
                if (builder.length() == 0) {
                    builder.append(element);
                }else{
                    builder.append("#"+element);
                }
            }
            toReturn=builder.toString();
        }
        return toReturn;
    }

    /**
     * First asks the connectivity manager for tethered interfaces, then falls back to probing the
     * name groups. Updates interfaceUid, the persisted known interfaces and the deltas. If the
     * interface changed and a baseline was taken, it only resets; the new interface gets its
     * baseline on the following call.
     */
    public void detectInterface()
    {
        String tetheringAssociatedInterface = TetheringTraffic.findTetheredInterface(this.reflectedManager);

        /*
         * If tethering associated interface is null, test for Wi-Fi
         * test for USB
         * test for bluetooth
         */
        if(tetheringAssociatedInterface == null)
        {
            boolean interfaceExists = false;
            // Stays UID_NONE when no group yields exactly one existing interface, or when only
            // Wi-Fi does and the fallback check fails.
            this.interfaceUid = UID_NONE;
            /* Iterate through each VALUE of the mapInterfaceUid and check each String */
            for(Integer interfaceUidKey : mapInterfaceUid.keySet())
            {
                // HashMap iteration order is unspecified, so when several groups qualify, which
                // one wins is not fixed.
                List<String> listOfInterfaces = mapInterfaceUid.get(interfaceUidKey);

                if(listOfInterfaces != null)
                {
                    List<String> listOfPossibleInterfaces = new ArrayList<String>();
                    for(String interfaceNameValue : listOfInterfaces)
                    {
                        // set this flag to TRUE if the file exists
                        interfaceExists = doesFileExist(interfaceNameValue);
                        if(interfaceExists)
                        {
                            listOfPossibleInterfaces.add(interfaceNameValue);
                        }
                    }

                    // Two existing names in one group are ambiguous, so the group is skipped; e.g.
                    // wlan0 and wl0.1 both present means Wi-Fi is not picked here.
                    if(listOfPossibleInterfaces.size() == 0)
                    {
                        tetheringAssociatedInterface = null;
                    }
                    else if(listOfPossibleInterfaces.size() == 1)
                    {
                        tetheringAssociatedInterface = listOfPossibleInterfaces.get(0);
                    }
                    else if(listOfPossibleInterfaces.size() > 1)
                    {
                        /*
                        * List has more than one possible interface choice,
                        * none of them is used
                        */
                        tetheringAssociatedInterface = null;
                    }
                    else
                    {
                        // this should never happen
                        tetheringAssociatedInterface = null;
                    }
                }
                else
                {
                    tetheringAssociatedInterface = null;
                }

                if(tetheringAssociatedInterface != null)
                {
                    String tmString = "Gambling: Interface_UID: " + interfaceUidKey + " Interface_Name: " + tetheringAssociatedInterface;

                    // the Wi-Fi interface is only used if the fallback check passes
                    if(interfaceUidKey == UID_WIFI)
                    {
                        // An existing Wi-Fi interface counts only when the device is not on mobile
                        // and is connected; otherwise the remaining groups are tried.
                        if(canFallbackToWifi())
                        {
                            String tmpString = "Gambling (WiFi): Interface_UID: " + interfaceUidKey + " Interface_Name: " + tetheringAssociatedInterface;
	    				        this.interfaceUid = interfaceUidKey;
                            break;
                        }else{
                            // continue to the next interface
                            continue;
                        }
                    }else{
                        // set user flow interface because it is not wifi
                        this.interfaceUid = interfaceUidKey;
                        break;
                    }
                }
            }
        }
        else // if not null, retrieve the interface ID and active status
        {
            /* Iterate through each VALUE of the mapInterfaceUid and check each String */
            this.interfaceUid = UID_REFLECTION;
            for(Integer interfaceUidKey : mapInterfaceUid.keySet())
            {
                List<String> listOfInterfaces = mapInterfaceUid.get(interfaceUidKey);
                // The constructor fills all three lists and nothing removes them, so the list is
                // never null here.
                if(listOfInterfaces.contains(tetheringAssociatedInterface))
                {
    				String tmpString = "Reflection: Interface_UID: " + interfaceUidKey + " Interface_Name: " + tetheringAssociatedInterface;
                    // set user flow interface to the one containing this name
                    this.interfaceUid = interfaceUidKey;
                    break;
                }
            }
            // if the interface id is still set to UID_REFLECTION, test with wifi
            // if possible
            if(this.interfaceUid == UID_REFLECTION)
            {
                // A reported name outside every group is taken as Wi-Fi when the fallback check
                // passes; otherwise it stays UID_REFLECTION.
                if(canFallbackToWifi())
                {
				    // fallback to wifi
				    this.interfaceUid = UID_WIFI;
                }
            }
            // record this interface for later use
            if(knownInterfaces == null)
            {
                knownInterfaces = new HashSet<String>(1);
            }
            // The preference is rewritten only when a new name appears, not on every call.
            if(!knownInterfaces.contains(tetheringAssociatedInterface))
            {
                knownInterfaces.add(tetheringAssociatedInterface);
                CallPreferences.setTetheringInterfaces(getKnownInterfaces());
            }
        }

        if(tetheringAssociatedInterface != null)
        {
            /*
             * If the last interface was a different one and a baseline was already
             * taken, reset any prior data tracking
             */
            if(tetheringAssociatedInterface.equals(lastInterface) || mTetheringCounters == null || mTetheringCounters.isEmpty())
            {
                // set the right format for the current interface ID
                String tetheringTotalNetStatsTag = "TetheringTraffic_Uid_" + this.interfaceUid.toString();

				// Reached when the interface is unchanged, or when no baseline has been taken yet
				// (first call or after a reset).
				long rxTetheringValue = TrafficUtils.getRxBytes(tetheringAssociatedInterface);
                long txTetheringValue = TrafficUtils.getTxBytes(tetheringAssociatedInterface);

                // store these values initially
                if (mTetheringCounters == null)
                {
                    mTetheringCounters = new HashMap<Integer, Long>(2);
                }
                if (mTetheringCounters != null)
                {
                    // The baseline is stored once per tracking run and kept by later calls.
                    // Example: baseline rx 1000, then reads of 1500 and 1800 give deltaRx 500,
                    // then 800.
                    if(mTetheringCounters.isEmpty())
                    {
                        mTetheringCounters.put(RX_KEY, rxTetheringValue);
                        mTetheringCounters.put(TX_KEY, txTetheringValue);
                    }
                }

                /*
                 * Now calculate the deltas
                 */
                deltaRx = 0;
                deltaTx = 0;
                if (mTetheringCounters != null)
                {
                    if(mTetheringCounters.containsKey(RX_KEY))
                    {
                        long lastRxTetheringValue = mTetheringCounters.get(RX_KEY);
                        deltaRx = rxTetheringValue - lastRxTetheringValue;
                    }
                }
                if (mTetheringCounters != null)
                {
                    if(mTetheringCounters.containsKey(TX_KEY))
                    {
                        long lastTxTetheringValue = mTetheringCounters.get(TX_KEY);
                        deltaTx = txTetheringValue - lastTxTetheringValue;
                    }
                }

                String[] data = {DateFormatter.format(System.currentTimeMillis()),
                        tetheringAssociatedInterface,
                        Long.toString(rxTetheringValue),
                        Long.toString(txTetheringValue),
                        Long.toString(deltaRx),
                        Long.toString(deltaTx)
                };

                List<String[]> dataList = new ArrayList<String[]>(1);
                dataList.add(data);
            }else{
                /* The interface changed, so let the deltas reset */
                resetCounters();
            }
            // then store the name of this socket in case of future changes
            lastInterface = tetheringAssociatedInterface;
        }else{
            /* Given none, then just reset the current tracking value */
            interfaceUid = UID_NONE;
            lastInterface = "unknown";
            // Clearing also drops the baseline, so tracking restarts from the next reading.
            resetCounters();
        }
    }

    /**
     * Retrieves the associated interface.
     * @param handle
     * the given object handle
     * @return the interface name or null if none
     */
    private static String findTetheredInterface(ReflectiveHandle handle)
    {
        // Returns the first reported tethered name that exists under /sys/class/net. The two
        // caught reflection failures yield null.
        String ifaceName = null;

        if (handle != null)
        {
            Method getTethered = handle.getMethod("getTetheredIfaces", new Class[0]);

            if (getTethered != null)
            {
                try
                {
                    Object value = getTethered.invoke(handle.getTarget(), (Object[]) null);

                    if (value != null)
                    {
                        String[] ifaceList = (String[]) value;

                        for (String iface : ifaceList)
                        {
                            if (doesFileExist(iface))
                            {
                                ifaceName = iface;
                                break;
                            }
                        }
                    }
                }
                catch (IllegalAccessException e)
                {
                    e.toString();
                }
                catch (InvocationTargetException e)
                {
                    e.toString();
                    e.getCause().toString();
                }
            }

        }

        return ifaceName;
    }

    /**
     * Check if interface with the provided file name exists
     * @param fileName
     * @return
     * true if exists, if not exists return false
     */
    private static boolean doesFileExist(String fileName)
    {
	    // Each present network interface has an entry under /sys/class/net, so existence of the
	    // path means the interface is present.
	    File file = new File("/sys/class/net/" + fileName);

        boolean exists = file.exists();

	    String txStringEnd = "doesFileExist - file: " + fileName + " exists: " + exists;

        return exists;
    }

    /**
     * Reset the values of the counters.
     */
    private void resetCounters()
    {
        // Clearing the map makes the next tracked detectInterface call store a fresh baseline;
        // deltas read 0 until then.
        deltaRx = 0;
        deltaTx = 0;
        if (mTetheringCounters == null)
        {
            mTetheringCounters = new HashMap<Integer,Long>(2);
        }
        mTetheringCounters.clear();
    }

    /**
     * @return True if the network state does not report mobile and the connection check passes
     */
    private boolean canFallbackToWifi(){
	    // A null network state counts as not mobile.
	    boolean mobile = false;
	    if(networkState != null){
			mobile = networkState.isMobile();
	    }
	    boolean connected = CellInfoEncoder.isConnected();
	    return (!mobile && connected);
    }

    /**
     * Retrieves the known interfaces from the settings.
     */
    private void loadKnownInterfaces(){
        String knownInterfacesString = CallPreferences.getTetheringInterfaces();

        if(knownInterfacesString == null){
            // do nothing
        }else{
            // Expects the '#'-joined form written by getKnownInterfaces; duplicates collapse in
            // the set.
            String[] splittedElements = knownInterfacesString.split("#");
            if(splittedElements == null){
                // do nothing

            }else{
                if(knownInterfaces == null){
                    knownInterfaces = new HashSet<String>(splittedElements.length);
                }
                for(String element : splittedElements){
                    if(!knownInterfaces.contains(element)){
                        knownInterfaces.add(element);
                    }
                }
            }
        }
    }

    /**
     * Creates a reflective handle for the connectivity manager service.
     * @return the new reflective handle or null on failure
     */
    private static ReflectiveHandle createReflectiveManager()
    {
        ConnectivityManager manager = Battery.getConnectivityManager();
        ReflectiveHandle handle = null;

        if (manager != null)
        {
            try
            {
                // Looks up the manager's runtime class, so the handle reflects on the concrete
                // implementation; the method returns null if that fails.
                Class<?> managerClass = Class.forName(manager.getClass().getName());
                if (managerClass != null)
                {
                    handle = new ReflectiveHandle(manager, managerClass);
                }
            }
            catch (ClassNotFoundException managerClassNotFound)
            {
                // no action needed
            }
        }
        return handle;
    }
}
