/*
 * Collects the shared string and int constants for the smart room code: facet names, element and
 * property names used in the device XML, command strings, tags of command responses, network
 * property names, request levels and a key delimiter. OasSmartRoomUtils reads several of them. It
 * uses TAG_COMMANDRESPONSE, TAG_STATE and TAG_STATE_OK to judge a device reply, and DELIMITER to
 * build collector keys.
 */
package com.branonor.smartRoomUtilities.utils;

/**
 *
 * The class OasSmartRoomConstants supports some constants.
 *
 *
 */
public class OasSmartRoomConstants
{


    public static final String FACET_NAME_SR_SLOT = "isSmartRoomSlot";
    public static final String FACET_NAME_SR_GROUP = "isSmartRoomGroup";
    public static final String FACET_NAME_SR_Attribute = "isSmartRoomAttribute";

    // ****************************************************
    // xml names
    // ****************************************************

    public static final String deviceIdProp = "deviceId";
    /**
     * heatArea, heatControl and iODevice reappear below as HEATAREA, HEATCONTROL and IODEVICE with
     * the same texts, so either constant matches the same XML name.
     */
    public static final String heatArea = "heatArea";
    public static final String heatControl = "heatControl";
    public static final String iodevice = "iODevice";
    /**
     * Holds exactly the same text as heatControl.
     */
    public static final String heatControlEscaped = "heatControl";
    public static final String heatAreaName = "heatAreaName";
    public static final String targetTemperature = "targetTemperature";
    public static final String actualTemperature = "actualTemperature";
    public static final String heatingAreaState = "heatingAreaState";
    public static final String operationMode = "operationMode";
    public static final String actualExternalTemperature = "actualExternalTemperature";
    public static final String KwlStatus = "kwlStatus";

    public static final String programWorkdays = "programWorkdays";
    public static final String programWeekend = "programWeekend";
    public static final String party = "party";
    public static final String presence = "presence";

    public static final String targetRangeMin = "targetRangeMin";
    public static final String targetRangeMax = "targetRangeMax";
    public static final String speedFanMotor = "speedFanMotor";
    public static final String offset = "offset";
    public static final String temperatureHeatingDay = "temperatureHeatingDay";
    public static final String temperatureHeatingNight = "temperatureHeatingNight";
    public static final String temperatureCoolingDay = "temperatureCoolingDay";

    public static final String floorTemperature = "floorTemperature";
    public static final String floorTemperatureMaximum = "floorTemperatureMaximum";
    public static final String heatingSystem = "heatingSystem";

    public static final String blockHeatingCooling = "blockHeatingCooling";
    public static final String isLocked = "isLocked";
    public static final String lockAvailable = "lockAvailable";
    public static final String lockCode = "lockCode";
    public static final String protectedLockCode = "protectedLockCode";
    public static final String light = "light";
    public static final String externalSensor = "externalSensor";
    public static final String targetTemperatureCanBeSetAtTheRoomControlUnit = "targetTemperatureCanBeSetAtTheRoomControlUnit";

    public static final String inUse = "inUse";
    public static final String heatAreaNumber = "heatAreaNumber";
    public static final String percent = "percent";
    public static final String status = "status";
    /**
     * XML lookups must use the text iODeviceType, which differs from the field name deviceType.
     */
    public static final String deviceType = "iODeviceType";
    public static final String iODeviceId = "iODeviceId";
    public static final String heatingAreaNumber = "heatingAreaNumber";
    public static final String iODeviceState = "iODeviceState";

    public static final String communicationError = "communicationError";
    public static final String hardwareVersion = "hardwareVersion";
    public static final String softwareVersion = "softwareVersion";
    public static final String strengthRadioSignal = "strengthRadioSignal";
    public static final String batteryStatus = "batteryStatus";
    public static final String operation = "operation";


    public static final String CONNECTED =  "Connected";
    public static final String NOTCONNECTED =  "Not Connected";

    public static final String TAG_DEVICES_DOM_WRITER = "Devices";

    /**
     * OasSmartRoomUtils.getHeatAreaIoDeviceIdFromStaticFile collects every element with this name
     * from the device's static XML and searches them for a heat area.
     */
    public static final String TAG_DEVICE_DOM_WRITER = "Device";
    public static final String TAG_COMMAND = "COMMAND";
    public static final String TAG_ID = "ID";

    /**
     * The three XML device commands end with a colon, while the network command has none.
     */
    public static final String COMMAND_CREATE_VIRTUAL_ROOM = "CMD_CREATE_XMLDEVICE:";
    public static final String COMMAND_DELETE_VIRTUAL_ROOM = "CMD_DELETE_XMLDEVICE:";
    public static final String COMMAND_CONNECT_VIRTUAL_ROOM = "CMD_CONNECT_XMLDEVICE:";
    public static final String COMMAND_SEND_NETWORK_CHANGE = "CMD_SET_NETWORK";

    public static final String HEATAREA = "heatArea";
    public static final String HEATCONTROL = "heatControl";
    public static final String IODEVICE = "iODevice";
    public static final String NETWORK = "network";

    /**
     * These are upper-case element tags. getIODeviceType compares each parsed property tag with
     * TAG_IO_DEVICE exactly and case-sensitively, so the mixed-case "iODevice" above would not
     * match.
     */
    public static final String TAG_HEAT_AREA			= "HEATAREA";
    public static final String TAG_HEAT_CONTROL			= "HEATCTRL";
    public static final String TAG_IO_DEVICE			= "IODEVICE";
    public static final String TAG_SLOT					= "slot";
    public static final String TAG_NAME					= "name";
    public static final String TAG_NUMBER               = "nr";
    public static final String TAG_REFERENCE            = "ref";
    /**
     * isCommandResponseOK returns true only when a STATE child of a root COMMANDRESPONSE element
     * has exactly this text, with no surrounding spaces.
     */
    public static final String TAG_STATE_OK             = "OK";

    public static final String TAG_COMMANDRESPONSE                 = "COMMANDRESPONSE";
    public static final String TAG_STATE                 = "STATE";
    public static final String TAG_ERRORNUMBER           = "ERRORNUMBER";
    
    /**
     * Network property lookups must use these texts as written, including the set prefix on the
     * subnet mask and IP address names.
     */
    public static final String dhcpInProp =   "dhcp";
    public static final String gatewayInProp =   "gateway";
    public static final String dnsInProp =   "dns";
    public static final String maskInProp = "setSubnetMask";
    public static final String ipAddressInProp =   "setIpAddress";
    public static final String macAddressProp =   "macAddress";

    /**
     * The request kinds are numbered 0 to 2; the LEVEL_ strings below use the same three names:
     * static, dynamic and cyclic.
     */
    public static final int REQUEST_STATIC                   = 0;
    public static final int REQUEST_DYNAMIC                  = 1;
    public static final int REQUEST_CYCLIC                   = 2;

    public static final String LEVEL_STATIC                  = "static";
    public static final String LEVEL_DYNAMIC                 = "dynamic";
    public static final String LEVEL_CYCLIC                  = "cyclic";

    /**
     * Joins the parts of a COV collector key in OasSmartRoomUtils.sendDataOrAddToCovCollector. For
     * example, tag "HEATAREA", attribute name "nr" and value "3" become "HEATAREA;nr;3". A
     * semicolon inside any part would make the key ambiguous.
     */
    public static final String DELIMITER = ";";

    
}
