/*
 * Builds query-string requests to one web service, shows dialogs while they run, and reports
 * failures to build or start a request as toasts. Each sendRequest method creates a fresh
 * MyHttpManager, attaches the caller's PostHttpResponseInterface, fills one URL template with the
 * host and action string resources plus URL-encoded arguments, registers the result items that
 * operation expects, and then calls execute. Results reach the caller only through the callback,
 * never through the boolean return. The progress and alert dialogs are fields shared across calls,
 * and onDestroy dismisses both.
 */
package org.draderia.data;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.net.URLEncoder;

import org.draderia.R;

/**
 * Base fragment for screens that call the web service; the send methods and dialog builders read
 * string resources and the activity through the fragment, so they need it to be attached when
 * called.
 */
public class HttpEnabledFrame extends Fragment {

    /**
     * Names of the result items registered with each MyHttpManager before execute; each operation
     * registers only the subset it expects.
     */
    protected final String STATUS = "Status";
    protected final String DESCRIPTION = "Description";
    protected final String BALANCE = "Balance";
    protected final String EXPIRY_DATE = "ExpiryDate";
    protected final String RATE = "Rate";
    protected final String RETRIES = "Retries";
    protected final String EFFECTIVE_TIME = "EffectiveTime";
    protected final String CODE = "Code";

    // Web service request templates; dotype selects the server operation
    protected final String telehub_ws_call_binding = "https://%s/%s?dotype=1&appID=%s&accessNo=%s&language=%s&country=%s&aniNo=%s&phonePin=%s&showLanguage=%s";
    /**
     * Every template begins with two unencoded slots for host and action, then takes the encoded
     * parameters in the same order as the format arguments in its send method.
     */
    protected final String telehub_ws_display_rate = "https://%s/%s?dotype=2&appID=%s&accessNo=%s&country=%s&calling=%s&called=%s&showLanguage=%s";
    protected final String telehub_ws_get_balance = "https://%s/%s?dotype=3&appID=%s&accessNo=%s&country=%s&calling=%s&showLanguage=%s";
    protected final String telehub_ws_card_topup = "https://%s/%s?dotype=4&appID=%s&accessNo=%s&country=%s&calling=%s&topupCard=%s&showLanguage=%s";
    /**
     * The templates for dotype 5, 8, 11, 12 and 13 have no showLanguage parameter.
     */
    protected final String telehub_ws_store_vcode = "https://%s/%s?dotype=5&appID=%s&accessNo=%s&aniNo=%s";
    protected final String telehub_ws_verify_vcode = "https://%s/%s?dotype=6&appID=%s&accessNo=%s&aniNo=%s&smsVcode=%s&showLanguage=%s";
    protected final String telehub_ws_validate_anino = "https://%s/%s?dotype=7&appID=%s&accessNo=%s&aniNo=%s&cardType=%s&showLanguage=%s";
    protected final String telehub_ws_sip_registration_log = "https://%s/%s?dotype=8&appID=%s&accessNo=%s&aniNo=%s&smsVcode=%s";
    protected final String telehub_ws_isvalid_send_vcode = "https://%s/%s?dotype=9&appID=%s&accessNo=%s&aniNo=%s&showLanguage=%s";
    protected final String telehub_ws_vos_get_phone = "https://%s/%s?dotype=11&appID=%s&accessNo=%s&aniNo=%s";
    protected final String telehub_ws_vos_create_phone = "https://%s/%s?dotype=12&appID=%s&accessNo=%s&aniNo=%s&smsVcode=%s";
    protected final String telehub_ws_vos_modify_phone = "https://%s/%s?dotype=13&appID=%s&accessNo=%s&aniNo=%s&smsVcode=%s";
    /**
     * Operations 20 and 21 take the same parameters in the same order and differ only in dotype.
     */
    protected final String telehub_ws_callback_rate = "https://%s/%s?dotype=20&appID=%s&accessNo=%s&country=%s&calling=%s&callbackNo=%s&called=%s&showLanguage=%s";
    protected final String telehub_ws_callback_call = "https://%s/%s?dotype=21&appID=%s&accessNo=%s&country=%s&calling=%s&callbackNo=%s&called=%s&showLanguage=%s";

    protected String status = "";
    protected String description = "";

    /**
     * Null until ShowProgressDialog first runs; that instance is then kept and reused by later
     * calls.
     */
    protected ProgressDialog progBar = null;
    /**
     * Holds the alert most recently built by ShowMessage and is replaced on each call.
     */
    protected AlertDialog dialog = null;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public HttpEnabledFrame() {
        super();
    }

    /**
     * Dismisses any dialog still open so that none stays attached to the window of a host that is
     * being destroyed, and then lets the base class finish.
     */
    @Override
    public void onDestroy() {

        if(progBar != null) {
            progBar.dismiss();
        }

        if(dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Shows a titled message with a single OK button, replacing any alert this frame showed
     * earlier.
     */
    public void ShowMessage(String title, String message) {
        // Dismisses the earlier alert first, so no more than one alert from this frame is on
        // screen and the field never loses track of an open dialog.
        if(dialog != null) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Empty handler: clicking the button only closes the dialog, which an
                    // AlertDialog button does by default.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // NOP
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shows a spinner with the connect-to-server message, building it only once and reusing it
     * afterwards.
     */
    public void ShowProgressDialog()
    {
        // Style and message are set only on creation, so later calls cannot change them.
        if (progBar == null) {
            progBar = new ProgressDialog(getActivity());
            progBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progBar.setMessage(getString(R.string.connect_server));
        }
        progBar.show();
    }

    /**
     * Dismisses the spinner but keeps the instance so the next ShowProgressDialog reuses it; a
     * no-op if it was never shown.
     */
    public void HideProgressDialog() {
        if (progBar != null)
            progBar.dismiss();
    }

    /**
     * Starts operation 1 with the caller's language, country, aniNo and phonePin, and registers
     * Status, Description, Balance and ExpiryDate as results. It returns true once execute has
     * been reached without an exception, false otherwise.
     */
    public boolean sendRequestCallBinding(String aniNo, String language, String country, String phonePin, PostHttpResponseInterface callback)
    {
        // Stays false unless every step up to and including execute completes.
        boolean send_request_status = false;

        try {
            // Each call gets its own manager, so results and callbacks are never shared between
            // requests.
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            // The callback is attached before execute, which is the last step, so it is in place
            // before the request starts.
            httpManager.setPostResponseCallback(callback);

            // Values are percent-encoded as ISO-8859-1 before they are placed in the query; for
            // example, a phonePin of "12 34+" becomes "12+34%2B", so spaces and plus signs cannot
            // break up the query string.
            url_request = String.format(telehub_ws_call_binding,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(language, "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(phonePin, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            // Clears the result list, then lists the four items this operation returns, each
            // starting as an empty string.
            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(BALANCE, "");
            httpManager.addResultItem(EXPIRY_DATE, "");

            httpManager.execute(url_request);

            // True only means the request was handed off without an exception; it says nothing
            // about what the server answers.
            send_request_status = true;

        } catch(Exception ex) {
            // Any exception from getString, encode or the manager lands here; its message is shown
            // as a long toast and the method returns false.
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 2 to look up the rate from calling to calledNo; calledNo fills the called
     * parameter, and the results are Status, Description and Rate.
     */
    public boolean sendRequestDisplayRate(String calling, String country, String calledNo, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // Arguments follow the template order: country before calling, which differs from the
            // parameter order of this method.
            url_request = String.format(telehub_ws_display_rate,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(calling, "ISO-8859-1"),
                    URLEncoder.encode(calledNo, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            // A rate request registers Rate in place of the balance items.
            httpManager.addResultItem(RATE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 3 for the balance of calling in country, registering the same four result
     * items as the binding request.
     */
    public boolean sendRequestGetBalance(String calling, String country, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // Only country and calling are caller-supplied; the app ID, access number and display
            // language come from resources.
            url_request = String.format(telehub_ws_get_balance,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(calling, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(BALANCE, "");
            httpManager.addResultItem(EXPIRY_DATE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 4 to top up calling with the card value topupCard, expecting the updated
     * Balance and ExpiryDate along with Status and Description.
     */
    public boolean sendRequestCardTopup(String calling, String country, String topupCard, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // topupCard is encoded like the other values, so a card value containing spaces or
            // symbols still travels as a single parameter.
            url_request = String.format(telehub_ws_card_topup,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(calling, "ISO-8859-1"),
                    URLEncoder.encode(topupCard, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(BALANCE, "");
            httpManager.addResultItem(EXPIRY_DATE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 5 for aniNo; it is the only caller-supplied value, and only Status and
     * Description are registered.
     */
    public boolean sendRequestStoreVCode(String aniNo, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // Five template slots are filled: host, action, app ID, access number and aniNo.
            url_request = String.format(telehub_ws_store_vcode,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 6 to check smsVcode for aniNo, expecting Retries and EffectiveTime besides
     * Status and Description.
     */
    public boolean sendRequestVerifyVCode(String aniNo, String smsVcode, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_verify_vcode,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(smsVcode, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            // Retries and EffectiveTime are registered only by this request, so callbacks of other
            // requests will not find them in their results.
            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(RETRIES, "");
            httpManager.addResultItem(EFFECTIVE_TIME, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 7 to validate aniNo against cardType, with Status and Description as the
     * only results.
     */
    public boolean sendRequestValidateAniNo(String aniNo, String cardType, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_validate_anino,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(cardType, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 8 with aniNo and smsVcode and registers only Status, so no Description is
     * expected in its results.
     */
    public boolean sendRequestSipRegistrationLog(String aniNo, String smsVcode, PostHttpResponseInterface callback) {
        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // Six slots: host, action, app ID, access number, aniNo and smsVcode.
            url_request = String.format(telehub_ws_sip_registration_log,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(smsVcode, "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 9 through the isvalid_send_vcode template for aniNo, expecting Status and
     * Description.
     */
    public boolean sendRequestIsValidSendSMS(String aniNo, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_isvalid_send_vcode,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 11 for aniNo and is the only request that registers Code as a result.
     */
    public boolean sendRequestVosGetPhone(String aniNo, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // No language parameter is sent for this operation.
            url_request = String.format(telehub_ws_vos_get_phone,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(CODE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 12 with aniNo and smsVcode, expecting Status and Description.
     */
    public boolean sendRequestVosCreatePhone(String aniNo, String smsVcode, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_vos_create_phone,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(smsVcode, "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 13 with aniNo and smsVcode, expecting Status and Description.
     */
    public boolean sendRequestVosModifyPhone(String aniNo, String smsVcode, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_vos_modify_phone,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(aniNo, "ISO-8859-1"),
                    URLEncoder.encode(smsVcode, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 20 to price a callback call between callbackNo and called for the account
     * calling in country, registering Status, Description and Rate.
     */
    public boolean sendRequestCallbackRate(String calling, String country, String callbackNo, String called, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            // Order in the URL is country, calling, callbackNo, called, so country moves ahead of
            // calling compared with the parameter list.
            url_request = String.format(telehub_ws_callback_rate,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(calling, "ISO-8859-1"),
                    URLEncoder.encode(callbackNo, "ISO-8859-1"),
                    URLEncoder.encode(called, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(RATE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

    /**
     * Starts operation 21 with the same arguments, URL layout and result items as
     * sendRequestCallbackRate; only the dotype differs.
     */
    public boolean sendRequestCallbackCall(String calling, String country, String callbackNo, String called, PostHttpResponseInterface callback) {

        boolean send_request_status = false;

        try {
            MyHttpManager   httpManager = new MyHttpManager();
            String          url_request = "";

            httpManager.setPostResponseCallback(callback);

            url_request = String.format(telehub_ws_callback_call,
                    getString(R.string.telehub_ws_host),
                    getString(R.string.telehub_ws_action),
                    URLEncoder.encode(getString(R.string.telehub_app_id), "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_access_number), "ISO-8859-1"),
                    URLEncoder.encode(country, "ISO-8859-1"),
                    URLEncoder.encode(calling, "ISO-8859-1"),
                    URLEncoder.encode(callbackNo, "ISO-8859-1"),
                    URLEncoder.encode(called, "ISO-8859-1"),
                    URLEncoder.encode(getString(R.string.telehub_show_lanuage), "ISO-8859-1"));

            // Status, Description and Rate are registered here as well, so the same result
            // handling fits both callback operations.
            httpManager.clearResults();
            httpManager.addResultItem(STATUS, "");
            httpManager.addResultItem(DESCRIPTION, "");
            httpManager.addResultItem(RATE, "");

            httpManager.execute(url_request);

            send_request_status = true;

        } catch(Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return send_request_status;
    }

}
