// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.SdlProxyALM: no transport and no head unit. It keeps
// every request the app sends, in order, and lets a run play the head unit's side by calling the listener it was built with.
package com.smartdevicelink.proxy;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.DisplayType;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SdlProxyALM {

    /**
     * One request the app sent. Its name is the proxy method ("show", "speak", "alert", "addCommand",
     * "deleteCommand", "scrollablemessage", "setdisplaylayout", "getvehicledata",
     * "deleteInteractionChoiceSet", "subscribeButton") or, for sendRPCRequest, the function name of
     * the request ("PutFile", "SetAppIcon", "CreateInteractionChoiceSet", "PerformInteraction").
     */
    public static class Request {
        private final String name;
        private final Map<String, Object> args;
        private final RPCRequest rpc;

        Request(String name, Map<String, Object> args, RPCRequest rpc) {
            this.name = name;
            this.args = args;
            this.rpc = rpc;
        }

        public String getName() {
            return name;
        }

        public Object get(String arg) {
            return args.get(arg);
        }

        /**
         * The request given to sendRPCRequest, or null for the other methods.
         */
        public RPCRequest getRpc() {
            return rpc;
        }

        public Integer getCorrelationID() {
            return rpc != null ? rpc.getCorrelationID() : (Integer) args.get("correlationID");
        }

        @Override
        public String toString() {
            return name + (rpc != null ? "{correlationID=" + rpc.getCorrelationID() + "}" : args.toString());
        }
    }

    private final IProxyListenerALM listener;
    private final List<Request> requests = new ArrayList<>();
    private final Language hmiDisplayLanguage;
    private final DisplayCapabilities displayCapabilities;
    private boolean disposed;

    /**
     * Unlike the library's constructor, this one opens no connection and registers nothing. It
     * ignores appName, vrSynonyms, isMediaApp, languageDesired and appID, and it never throws
     * SdlException.
     */
    public SdlProxyALM(IProxyListenerALM listener, String appName, Vector<String> vrSynonyms, Boolean isMediaApp,
                       Language languageDesired, Language hmiDisplayLanguageDesired, String appID) throws SdlException {
        this.listener = listener;
        // getHmiDisplayLanguage hands back this desired language as given, not a language reported
        // by a head unit.
        hmiDisplayLanguage = hmiDisplayLanguageDesired;
        // These capabilities are fixed here: an 8-inch GEN3 display with graphics. The library
        // reports whatever the head unit gives.
        displayCapabilities = new DisplayCapabilities();
        displayCapabilities.setDisplayType(DisplayType.GEN3_8_INCH);
        displayCapabilities.setGraphicSupported(true);
    }

    // ---- what the app calls ----

    public Language getHmiDisplayLanguage() throws SdlException {
        checkDisposed();
        return hmiDisplayLanguage;
    }

    public DisplayCapabilities getDisplayCapabilities() throws SdlException {
        checkDisposed();
        return displayCapabilities;
    }

    /**
     * This method and the others down to subscribeButton only record the call through record.
     * Nothing is sent, and no response or notification follows unless a run feeds one.
     */
    public void show(String mainText1, String mainText2, String statusBar, String mediaClock, String mediaTrack,
                     TextAlignment alignment, Integer correlationID) throws SdlException {
        record("show", "mainText1", mainText1, "mainText2", mainText2, "statusBar", statusBar,
                "mediaClock", mediaClock, "mediaTrack", mediaTrack, "alignment", alignment,
                "correlationID", correlationID);
    }

    public void show(String mainText1, String mainText2, String mainText3, String mainText4, String statusBar,
                     String mediaClock, String mediaTrack, Image graphic, Vector<SoftButton> softButtons,
                     Vector<String> customPresets, TextAlignment alignment, Integer correlationID) throws SdlException {
        record("show", "mainText1", mainText1, "mainText2", mainText2, "mainText3", mainText3,
                "mainText4", mainText4, "statusBar", statusBar, "mediaClock", mediaClock, "mediaTrack", mediaTrack,
                "graphic", graphic, "softButtons", softButtons, "customPresets", customPresets,
                "alignment", alignment, "correlationID", correlationID);
    }

    public void speak(String ttsText, Integer correlationID) throws SdlException {
        record("speak", "ttsText", ttsText, "correlationID", correlationID);
    }

    public void alert(String ttsText, String alertText1, String alertText2, Boolean playTone, Integer duration,
                      Integer correlationID) throws SdlException {
        record("alert", "ttsText", ttsText, "alertText1", alertText1, "alertText2", alertText2,
                "playTone", playTone, "duration", duration, "correlationID", correlationID);
    }

    public void alert(String ttsText, String alertText1, String alertText2, Boolean playTone, Integer duration,
                      Vector<SoftButton> softButtons, Integer correlationID) throws SdlException {
        record("alert", "ttsText", ttsText, "alertText1", alertText1, "alertText2", alertText2,
                "playTone", playTone, "duration", duration, "softButtons", softButtons,
                "correlationID", correlationID);
    }

    public void addCommand(Integer commandID, String menuText, Integer position, Vector<String> vrCommands,
                           Integer correlationID) throws SdlException {
        record("addCommand", "commandID", commandID, "menuText", menuText, "position", position,
                "vrCommands", vrCommands, "correlationID", correlationID);
    }

    public void deleteCommand(Integer commandID, Integer correlationID) throws SdlException {
        record("deleteCommand", "commandID", commandID, "correlationID", correlationID);
    }

    public void scrollablemessage(String scrollableMessageBody, Integer timeout, Vector<SoftButton> softButtons,
                                  Integer correlationID) throws SdlException {
        record("scrollablemessage", "scrollableMessageBody", scrollableMessageBody, "timeout", timeout,
                "softButtons", softButtons, "correlationID", correlationID);
    }

    public void setdisplaylayout(String displayLayout, Integer correlationID) throws SdlException {
        record("setdisplaylayout", "displayLayout", displayLayout, "correlationID", correlationID);
    }

    public void getvehicledata(boolean gps, boolean speed, boolean rpm, boolean fuelLevel, boolean fuelLevel_State,
                               boolean instantFuelConsumption, boolean externalTemperature, boolean vin,
                               boolean prndl, boolean tirePressure, boolean odometer, boolean beltStatus,
                               boolean bodyInformation, boolean deviceStatus, boolean driverBraking,
                               Integer correlationID) throws SdlException {
        record("getvehicledata", "gps", gps, "speed", speed, "rpm", rpm, "fuelLevel", fuelLevel,
                "fuelLevel_State", fuelLevel_State, "instantFuelConsumption", instantFuelConsumption,
                "externalTemperature", externalTemperature, "vin", vin, "prndl", prndl,
                "tirePressure", tirePressure, "odometer", odometer, "beltStatus", beltStatus,
                "bodyInformation", bodyInformation, "deviceStatus", deviceStatus, "driverBraking", driverBraking,
                "correlationID", correlationID);
    }

    public void deleteInteractionChoiceSet(Integer interactionChoiceSetID, Integer correlationID) throws SdlException {
        record("deleteInteractionChoiceSet", "interactionChoiceSetID", interactionChoiceSetID,
                "correlationID", correlationID);
    }

    public void subscribeButton(ButtonName buttonName, Integer correlationID) throws SdlException {
        record("subscribeButton", "buttonName", buttonName, "correlationID", correlationID);
    }

    /**
     * The request is recorded under its function name with an empty argument map. Its correlation
     * id is whatever the caller set on it.
     */
    public void sendRPCRequest(RPCRequest request) throws SdlException {
        checkDisposed();
        requests.add(new Request(request.getFunctionName(), new LinkedHashMap<String, Object>(), request));
    }

    /**
     * Ends the session. Every later request throws SdlException.
     */
    public void dispose() throws SdlException {
        // This only sets a flag; there is no transport to close. Calling it again does not throw
        // here.
        disposed = true;
    }

    // ---- what a run reads ----

    /**
     * Every request sent so far, oldest first.
     */
    public List<Request> getRequests() {
        // Readers like this one, and the feed methods below, have no counterpart in the library
        // class. The copy keeps callers from changing the log.
        return new ArrayList<>(requests);
    }

    public List<Request> getRequests(String name) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.getName().equals(name)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * The newest request with this name, or null.
     */
    public Request getLastRequest(String name) {
        List<Request> found = getRequests(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public <T extends RPCRequest> List<T> getRpcRequests(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Request request : requests) {
            if (type.isInstance(request.getRpc())) {
                found.add(type.cast(request.getRpc()));
            }
        }
        return found;
    }

    // ---- the head unit's side, played by a run ----

    public void feedHmiStatus(HMILevel level) {
        OnHMIStatus notification = new OnHMIStatus();
        notification.setHmiLevel(level);
        // The listener is called at once, on the caller's thread, before this method returns.
        listener.onOnHMIStatus(notification);
    }

    /**
     * A menu or voice command added with addCommand.
     */
    public void feedCommand(int cmdID) {
        OnCommand notification = new OnCommand();
        notification.setCmdID(cmdID);
        listener.onOnCommand(notification);
    }

    /**
     * A soft button, by its soft button id.
     */
    public void feedButtonPress(int customButtonID) {
        OnButtonPress notification = new OnButtonPress();
        notification.setCustomButtonName(customButtonID);
        listener.onOnButtonPress(notification);
    }

    /**
     * A hardware button.
     */
    public void feedButtonPress(ButtonName buttonName) {
        OnButtonPress notification = new OnButtonPress();
        notification.setButtonName(buttonName);
        listener.onOnButtonPress(notification);
    }

    public void feedDriverDistraction(DriverDistractionState state) {
        OnDriverDistraction notification = new OnDriverDistraction();
        notification.setState(state);
        listener.onOnDriverDistraction(notification);
    }

    /**
     * Answers the request sent with this correlation id. Success is true only for SUCCESS. A
     * PerformInteraction answered here carries no choice, a getvehicledata no GPS data.
     */
    public void feedResponse(int correlationID, Result resultCode) {
        // This throws IllegalArgumentException when no recorded request has this id. When two
        // share an id, the newest one is answered.
        Request request = findRequest(correlationID);
        // Names without a case (show, deleteCommand, setdisplaylayout, deleteInteractionChoiceSet,
        // subscribeButton, SetAppIcon) reach the default and throw.
        switch (request.getName()) {
            case "speak":
                listener.onSpeakResponse(fill(new SpeakResponse(), correlationID, resultCode));
                break;
            case "alert":
                listener.onAlertResponse(fill(new AlertResponse(), correlationID, resultCode));
                break;
            case "addCommand":
                listener.onAddCommandResponse(fill(new AddCommandResponse(), correlationID, resultCode));
                break;
            case "scrollablemessage":
                listener.onScrollableMessageResponse(fill(new ScrollableMessageResponse(), correlationID, resultCode));
                break;
            case "getvehicledata":
                listener.onGetVehicleDataResponse(fill(new GetVehicleDataResponse(), correlationID, resultCode));
                break;
            case "PutFile":
                listener.onPutFileResponse(fill(new PutFileResponse(), correlationID, resultCode));
                break;
            case "CreateInteractionChoiceSet":
                listener.onCreateInteractionChoiceSetResponse(
                        fill(new CreateInteractionChoiceSetResponse(), correlationID, resultCode));
                break;
            case "PerformInteraction":
                listener.onPerformInteractionResponse(fill(new PerformInteractionResponse(), correlationID, resultCode));
                break;
            default:
                throw new IllegalArgumentException("the app takes no response to " + request);
        }
    }

    /**
     * Answers a PerformInteraction with SUCCESS and the chosen choice id.
     */
    public void feedChoice(int correlationID, int choiceID) {
        // The lookup only fails fast on an unknown id. The request's name is not checked, so a
        // request of any kind with this id gets a PerformInteraction answer.
        findRequest(correlationID);
        PerformInteractionResponse response = fill(new PerformInteractionResponse(), correlationID, Result.SUCCESS);
        response.setChoiceID(choiceID);
        listener.onPerformInteractionResponse(response);
    }

    /**
     * Answers a getvehicledata with SUCCESS and the car's GPS position; speed in km/h, may be null.
     */
    public void feedVehicleData(int correlationID, double latitude, double longitude, Double speed) {
        findRequest(correlationID);
        GPSData gps = new GPSData();
        gps.setLatitudeDegrees(latitude);
        gps.setLongitudeDegrees(longitude);
        gps.setSpeed(speed);
        GetVehicleDataResponse response = fill(new GetVehicleDataResponse(), correlationID, Result.SUCCESS);
        response.setGps(gps);
        listener.onGetVehicleDataResponse(response);
    }

    private Request findRequest(int correlationID) {
        // The search runs from the newest request back. With two requests tagged 7, for example,
        // the later one is found.
        for (int i = requests.size() - 1; i >= 0; i--) {
            Integer id = requests.get(i).getCorrelationID();
            // Requests sent without a correlation id are skipped.
            if (id != null && id == correlationID) {
                return requests.get(i);
            }
        }
        throw new IllegalArgumentException("no request with correlation id " + correlationID);
    }

    private static <T extends RPCResponse> T fill(T response, int correlationID, Result resultCode) {
        response.setCorrelationID(correlationID);
        // For example, Result.SUCCESS gives success true, and any other code gives false.
        response.setSuccess(resultCode == Result.SUCCESS);
        response.setResultCode(resultCode);
        return response;
    }

    private void record(String name, Object... namesAndValues) throws SdlException {
        checkDisposed();
        Map<String, Object> args = new LinkedHashMap<>();
        // The arguments alternate name, value, and every caller passes whole pairs. LinkedHashMap
        // keeps them in call order for get and toString.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        requests.add(new Request(name, args, null));
    }

    private void checkDisposed() throws SdlException {
        if (disposed) {
            throw new SdlException("The proxy has been disposed");
        }
    }
}
