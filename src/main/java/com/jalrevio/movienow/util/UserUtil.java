/*
 * Checks invitation codes, either through a server request or by comparing them with codes derived
 * from the device id. The remote check reads a base URL from a string resource, shows a loading
 * dialog, sends the code as a query parameter and reports the result through OnCheckListener. The
 * local check accepts a code equal to either a hashed combination of the device id and getMyKey,
 * or the AesUtil encryption of the device id with that key. The generate methods build codes the
 * same way but with the public key.
 */
package com.jalrevio.movienow.util;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import android.content.Context;

import com.jalrevio.movienow.R;

import java.security.NoSuchAlgorithmException;

public class UserUtil {
    /**
     * onSuccess is called only when the server body is exactly "success"; onFail receives the body
     * or the error message.
     */
    public interface OnCheckListener{
        void onSuccess();
        void onFail(String msg);
    }


    public static void checkInvitationCodeRemote(Context context, String invitationCode, OnCheckListener lisenter){
        String head = context.getResources().getString(R.string.invitationUrl);
        // A resource value of "no" fails at once, with no request and no dialog.
        if ("no".equals(head)){
            lisenter.onFail("此功能还未完善！");
            return;
        }
        String payUrl = head+"?code="+invitationCode;
        LoadingDialog loadingDialog = new LoadingDialog(context,false);
        loadingDialog.show();
        // The dialog is shown before the request and dismissed in both callbacks, after the
        // listener has run.
        HttpUtil.get(payUrl,new TextResponseHandler(){
            @Override
            protected void onSuccess(String body) {
                if ("success".equals(body)){
                    lisenter.onSuccess();
                }else {
                    lisenter.onFail(body);
                }

                // Any exception from dismiss is caught so the base handler still runs.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(body);
            }

            @Override
            public void onFailure(int code, String strMsg) {
                lisenter.onFail(strMsg);
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFailure(code, strMsg);
            }
        });
    }

    /**
     * 判断当前的邀请码在该用户场景下是否有效
     * @param context
     * @param invitationCode 邀请码
     * @return
     */
    public static boolean isEffectiveInvitationCode(Context context,String invitationCode){
        String key = IDUtil.getMyKey(context);
        String dWh = IDUtil.getMyDeviceId(context);
        //备用识别码
        try{
            // The hash-based form is tried first. If it throws, the error is logged and the AES
            // comparison still runs.
            String ss = getSpareShouldCode(context, dWh);
            if (ss.equals(invitationCode)){
                return true; //正确返回
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String s = AesUtil.encrypt(key, dWh);
            if (s.equals(invitationCode)){
                return true; //正确返回
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        // Returns false when neither form matches or both computations failed.
        return false;
    }

    /**
     * 生成另一种规则编码
     * @param context
     * @param deviceId
     * @return
     */
    public static String getSpareShouldCode(Context context,String deviceId){
        String key = IDUtil.getMyKey(context);
        return generateSpareInvitationCode(context,deviceId,key);
    }

    /**
     * 生成另一种规则编码
     * @param context
     * @param deviceId
     * @return
     */
    public static String generateSpareInvitationCode(Context context,String deviceId){
        // Same construction as getSpareShouldCode but with getPublicKey instead of getMyKey.
        String key = IDUtil.getPublicKey(context);
        return generateSpareInvitationCode(context,deviceId,key);
    }

    private static String generateSpareInvitationCode(Context context,String deviceId,String publicKey){
        // Both strings must be non-empty, or substring throws. Example: deviceId "abc" and key
        // "xyz" give fir "abxy" and sec "cz", so the hashed input is "czxyzabxy".
        String fir = deviceId.substring(0,deviceId.length()-1)+publicKey.substring(0, publicKey.length()-1);
        String sec = deviceId.substring(deviceId.length()-1,deviceId.length())+publicKey.substring(publicKey.length()-1, publicKey.length());
        String result;
        // 备用识别码(MD5)：两者尾码 + 密钥 + 去掉尾码的设备id与密钥
        try {
            result = IDUtil.toMD5(sec+publicKey+fir);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ToastMgr.toastShortBottomCenter(context,"出错："+e.toString());
            // Without the digest algorithm, the unhashed string is returned and a toast shows the
            // error.
            result = sec+publicKey+fir;
        }

        return result;
    }

    // 根据传入内容生成针对当前玩家的vip码
    public static String generateInvitationCode(Context context,String content){
        //以公钥进行AES加密
        String key = IDUtil.getPublicKey(context);
        try {
            // Returns null when encryption throws, so callers get null instead of an exception.
            return AesUtil.encrypt(key,content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
