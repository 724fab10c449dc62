/*
 * Holds the push credentials for Xiaomi, Huawei, Meizu, FCM, VIVO, OPPO and Honor, plus one
 * auto-select flag. Every property is mutable and starts unset: the strings are null and the flag
 * is false. fromJson builds an instance from a map keyed by the property names, toJson writes it
 * into an org.json object under constant-style keys such as KEY_XM_APP_ID, and toString renders
 * every field as text. The keys fromJson reads and the keys toJson writes differ, so a toJson
 * result cannot be read back by fromJson key for key.
 */
package com.netease.yunxin.kit.roomkit.api.model

import org.json.JSONException
import org.json.JSONObject

/**
 * 厂商推送证书配置
 */
data class NEMixPushConfig(
    /*
      小米appid, 开发者申请的小米推送服务的应用appid。默认空。
     */
    var xmAppId: String? = null,
    /*
      小米appkey, 开发者申请的小米推送服务的应用appkey。默认空。
     */
    var xmAppKey: String? = null,
    /*
      小米推送证书名称，申请的小米推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var xmCertificateName: String? = null,
    /*
      华为 appid, 开发者申请的华为推送服务的应用appid。默认空。
     */
    var hwAppId: String? = null,
    /*
      华为推送证书名称，申请的华为推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var hwCertificateName: String? = null,
    /*
      魅族 appid, 开发者申请的魅族推送服务的应用appid。默认空。
     */
    var mzAppId: String? = null,
    /*
      魅族 appkey, 开发者申请的魅族推送服务的应用appkey。默认空。
     */
    var mzAppKey: String? = null,
    /*
      魅族推送证书名称，申请的魅族推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var mzCertificateName: String? = null,
    /*
      FCM推送证书名称，申请的FCM推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var fcmCertificateName: String? = null,
    /*
      VIVO推送证书名称。申请的VIVO推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var vivoCertificateName: String? = null,
    /*
      OPPO推送appId。申请的OPPO推送服务成功后，IM后台生成的appId。默认空。
     */
    var oppoAppId: String? = null,
    /*
      OPPO推送appKey。申请的OPPO推送服务成功后，IM后台生成的appKey。默认空。
     */
    var oppoAppKey: String? = null,
    /*
      Oppo推送证书secret。当应用使用Oppo推送时，需要通过此字段配置Oppo推送证书名，便于发送离线消息抄送。需要通过云信管理后台申请Oppo推送证书，证书申请方法参见Oppo推送文档应用接入指南中的申请推送服务参数部分。默认空。
     */
    var oppoAppSecret: String? = null,
    /*
      OPPO推送证书名称，申请的OPPO推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var oppoCertificateName: String? = null,
    /*
      荣耀推送证书名称，申请的荣耀推送服务成功后，IM后台生成的证书名称。默认空。
     */
    var honorCertificateName: String? = null,
    /*
      是否开启自动命中厂商推送类型。默认false。
     */
    var autoSelectPushType: Boolean = false
) {

    companion object {
        /**
         * Each key is cast with as String?, so a missing key or a null value leaves the field
         * null, while a value of any other type, such as a number, throws ClassCastException
         * instead of being skipped.
         */
        fun fromJson(map: Map<String, Any>): NEMixPushConfig {
            // Starts from the all-default constructor, so only keys present in the map change a
            // field; for example, an empty map yields a config equal to NEMixPushConfig().
            return NEMixPushConfig().apply {
                xmAppId = map["xmAppId"] as String?
                xmAppKey = map["xmAppKey"] as String?
                xmCertificateName = map["xmCertificateName"] as String?
                hwAppId = map["hwAppId"] as String?
                hwCertificateName = map["hwCertificateName"] as String?
                mzAppId = map["mzAppId"] as String?
                mzAppKey = map["mzAppKey"] as String?
                mzCertificateName = map["mzCertificateName"] as String?
                fcmCertificateName = map["fcmCertificateName"] as String?
                vivoCertificateName = map["vivoCertificateName"] as String?
                oppoAppId = map["oppoAppId"] as String?
                oppoAppKey = map["oppoAppKey"] as String?
                oppoAppSecret = map["oppoAppSecret"] as String?
                oppoCertificateName = map["oppoCertificateName"] as String?
                autoSelectPushType = (map["autoSelectPushType"] as Boolean?) ?: false
                // autoSelectPushType, set just above, falls back to false when its key is absent
                // or null, but a non-Boolean value there throws like the string casts.
                honorCertificateName = map["honorCertificateName"] as String?
            }
        }
    }

    /**
     * putOpt skips null values, so unset vendor fields are left out of the result rather than
     * written as JSON null; autoSelectPushType is a non-null Boolean and is always written.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.putOpt("KEY_XM_APP_ID", xmAppId)
            json.putOpt("KEY_XM_APP_KEY", xmAppKey)
            json.putOpt("KEY_XM_CERTIFICATE_NAME", xmCertificateName)
            json.putOpt("KEY_HW_APP_ID", hwAppId)
            json.putOpt("KEY_HW_CERTIFICATE_NAME", hwCertificateName)
            json.putOpt("KEY_MZ_APP_ID", mzAppId)
            json.putOpt("KEY_MZ_APP_KEY", mzAppKey)
            json.putOpt("KEY_MZ_CERTIFICATE_NAME", mzCertificateName)
            json.putOpt("KEY_FCM_CERTIFICATE_NAME", fcmCertificateName)
            json.putOpt("KEY_VIVO_CERTIFICATE_NAME", vivoCertificateName)
            json.putOpt("KEY_OPPO_APP_ID", oppoAppId)
            json.putOpt("KEY_OPPO_APP_KEY", oppoAppKey)
            json.putOpt("KEY_OPPO_APP_SERCET", oppoAppSecret)
            json.putOpt("KEY_OPPO_CERTIFICATE_NAME", oppoCertificateName)
            json.putOpt("KEY_AUTO_SELECT_PUSH_TYPE", autoSelectPushType)
            json.putOpt("KEY_HONOR_CERTIFICATE_NAME", honorCertificateName)
        } catch (e: JSONException) {
            // If a putOpt call throws, the exception is only printed and the partly filled object
            // is still returned, so the keys after the failing one are missing.
            e.printStackTrace()
        }
        return json
    }

    /**
     * Replaces the generated data class toString with a fixed format in which null strings print
     * inside quotes, for example xmAppId='null', while the Boolean is printed unquoted; app keys
     * and the OPPO secret appear in the output as they are.
     */
    override fun toString(): String {
        return "NEMixPushConfig{" +
            "xmAppId='" + xmAppId + '\'' +
            ", xmAppKey='" + xmAppKey + '\'' +
            ", xmCertificateName='" + xmCertificateName + '\'' +
            ", hwAppId='" + hwAppId + '\'' +
            ", hwCertificateName='" + hwCertificateName + '\'' +
            ", mzAppId='" + mzAppId + '\'' +
            ", mzAppKey='" + mzAppKey + '\'' +
            ", mzCertificateName='" + mzCertificateName + '\'' +
            ", fcmCertificateName='" + fcmCertificateName + '\'' +
            ", vivoCertificateName='" + vivoCertificateName + '\'' +
            ", oppoAppId='" + oppoAppId + '\'' +
            ", oppoAppKey='" + oppoAppKey + '\'' +
            ", oppoAppSecret='" + oppoAppSecret + '\'' +
            ", oppoCertificateName='" + oppoCertificateName + '\'' +
            ", autoSelectPushType=" + autoSelectPushType +
            ", honorCertificateName='" + honorCertificateName + '\'' +
            '}'
    }
}
