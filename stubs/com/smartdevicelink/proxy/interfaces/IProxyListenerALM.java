// Stands in for the SmartDeviceLink interface com.smartdevicelink.proxy.interfaces.IProxyListenerALM (only the callbacks the app handles).
package com.smartdevicelink.proxy.interfaces;

import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SpeakResponse;

public interface IProxyListenerALM {

    void onOnHMIStatus(OnHMIStatus notification);

    /**
     * The stub proxy never calls onProxyClosed or onError, so a run never reaches them.
     */
    void onProxyClosed(String info, Exception e);

    void onError(String info, Exception e);

    void onOnCommand(OnCommand notification);

    void onOnButtonPress(OnButtonPress notification);

    void onOnDriverDistraction(OnDriverDistraction notification);

    void onSpeakResponse(SpeakResponse response);

    void onAddCommandResponse(AddCommandResponse response);

    void onAlertResponse(AlertResponse response);

    void onPutFileResponse(PutFileResponse response);

    void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response);

    void onPerformInteractionResponse(PerformInteractionResponse response);

    void onScrollableMessageResponse(ScrollableMessageResponse response);

    void onGetVehicleDataResponse(GetVehicleDataResponse response);
}
