/*
 * Creates a server order for a game purchase and hands the reply to a Google Play payment channel.
 * The object overload of init collects order and role fields and stores activity, rsa and
 * payGoodsId; the map overload adds device fields, product code, time and a sign, then sends the
 * order request. On code 0 the returned data goes to startPay, which builds the channel's
 * parameter map and calls pay. The map overload reads activity, so the object overload must have
 * run first.
 */
package pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResponseHandler;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayManager {
    private Activity activity;
    /**
     * Replaced by a fresh GooglePayChannel on every successful order; the lifecycle methods reach
     * only the latest one.
     */
    private PayChannel channel;
    private String rsa;
    private String payGoodsId;

    /**
     * Every field read here must be present in data, or getString throws and no channel is
     * created.
     */
    private void startPay(JSONObject data) throws JSONException {
        String product_code = data.getString("product_code");
        String order_num = data.getString("order_num");
        String money = data.getString("money");
        String currency = data.getString("currency");
        String user_currency = data.getString("user_currency");
        String user_money = data.getString("user_money");
        String pay_channel = data.getString("pay_channel");
        String product_id = data.getString("product_id");
        HashMap<String, Object> map = new HashMap<>();
        // publicKey and googleGoodsId come from the OrderInfo kept by init, not from the server
        // reply; the channel reads them and later strips them.
        map.put("publicKey", rsa);
        map.put("product_code", product_code);
        map.put("money", money);
        map.put("order_num", order_num);
        map.put("user_currency", user_currency);
        map.put("currency", currency);
        map.put("open_id", SdkState.getOpenid());
        map.put("user_money", user_money);
        map.put("pay_channel", pay_channel);
        map.put("source",SdkState.getSource());
        map.put("product_id", product_id);
        map.put("googleGoodsId", payGoodsId);
        // A new channel for each order; an earlier one is no longer reached by onActivityResult or
        // onDestroy.
        channel = new GooglePayChannel();
        channel.pay(activity, map);
    }

    public void init(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        this.activity=activity;
        CallbackHub.getInstance().getPayNotifier();
        gameRoleInfo.getUid();
        String open_id =  SdkState.getOpenid();
        String source = SdkState.getSource();
        // Uses the first configured pay way; an empty list makes get(0) throw.
        String pay_channel = SdkState.getPayWays().get(0).getPayWay();
        String currency = orderInfo.getCurrency();
        double money = orderInfo.getAmount();
        String user_currency = orderInfo.getUserCurrency();
        double user_money = orderInfo.getUserMoney();
        String app_server = gameRoleInfo.getServerId();
        String role_name = gameRoleInfo.getGameRoleName();

        String goods_id = orderInfo.getGoodsID();
        String product_name = orderInfo.getGoodsName();
        int product_num = orderInfo.getCount();
        String cp_order_num = orderInfo.getCpOrderInfo();
        String role_level = gameRoleInfo.getGameUserLevel();
        String passthrough_params = orderInfo.getExtrasParams();
        rsa = orderInfo.getRsa();
        payGoodsId = orderInfo.getPayGoodsId();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("open_id", open_id);
        map.put("source", source);
        map.put("pay_channel", pay_channel);
        map.put("currency", currency);
        // Numbers are sent as concatenated strings, e.g. amount 6.0 becomes "6.0" and count 1
        // becomes "1".
        map.put("money", money + "");
        map.put("user_currency", user_currency);
        map.put("user_money", user_money + "");
        map.put("app_server", app_server);
        map.put("role_name", role_name);
        // product_id carries payGoodsId here; startPay later takes product_id from the server
        // reply instead.
        map.put("product_id", payGoodsId);
        map.put("goods_id", goods_id);
        map.put("product_name", product_name);
        map.put("product_num", product_num + "");
        map.put("cp_order_num", cp_order_num);
        map.put("role_level", role_level);
        map.put("passthrough_params", passthrough_params);
        this.init(map);
    }

    public void init(HashMap<String, Object> payInfo) {
        String product_code= SdkState.getProductCode();
        String imei=DeviceUtils.getImei(activity);
        // Model and OS version are Base64-encoded here, while verifyPay sends them as plain
        // values.
        String equipment_name=DeviceUtils.getBase64(DeviceUtils.getDeviceModel());
        String equipment_os =DeviceUtils.getBase64(DeviceUtils.getDeviceVersion());
        payInfo.put("product_code", product_code);
        payInfo.put("time", System.currentTimeMillis());
        payInfo.put("uniqueid", imei);
        payInfo.put("mac", DeviceUtils.getMac());
        payInfo.put("idfa", "");
        payInfo.put("os", "android");
        payInfo.put("lang", "zh-cn");
        payInfo.put("equipmentname", equipment_name);
        payInfo.put("equipmentos", equipment_os);
        payInfo.put("package_code", AutoLoginConfig.getInstance().getChannel(activity));
        payInfo.put("version", "1.3.7");
        payInfo.put("uuid", DeviceUtils.getUuid(activity));
        payInfo.put("imei", DeviceUtils.getImei(activity));
        payInfo.put("androidid", DeviceUtils.getAndroidid(activity));
        payInfo.put("gps_adid", DeviceUtils.getGoogleAdId());
        // Signed last, over every key above; the map is changed in place, so the caller's map
        // gains all these fields.
        payInfo.put("sign", DeviceUtils.getSign(payInfo));

        HttpUtil.sendGetRequest("https://play.orderhost.example/v2/order", payInfo, new ResponseHandler(activity) {
            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess-----------result=" + result.toString());
                int code = 0;
                String msg = "";
                try {
                    code = result.getInt("code");
                    msg = result.getString("msg");
                    if (code == 0) {
                        // Only code 0 proceeds to payment; other codes go to the login notifier
                        // and show the server message as a toast.
                        startPay(result.getJSONObject("data"));
                    }else {
                        CallbackHub.getInstance().getLoginNotifier().onFailed(msg, "");
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {
                // Transport errors are only logged; no channel is started.
                Log.e("TAG", "callbackError-----------error=" + error);
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any order has succeeded are dropped, since channel is still
        // null.
        if (channel != null)
            channel.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (channel != null) {
            channel.onDestroy();
        }
    }
}
