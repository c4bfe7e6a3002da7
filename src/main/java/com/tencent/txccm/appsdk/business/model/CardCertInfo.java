/*
 * Holds one card's certificate and QR-code data as a plain serializable bean: identity fields,
 * validity window, use and pre-update counters, key strings, bar-code content and card data, each
 * reached through its own getter and setter. No method reads or computes from another field, so
 * every rule about these values lives in the code that fills and reads the object. Two fields,
 * bar_code_json and cc_data, are read and written only while holding the CertStore class lock, so
 * they are the state that threads coordinate on; all other fields have no locking. Every field is
 * non-transient, so serialization writes all of them, key strings included.
 */
package com.tencent.txccm.appsdk.business.model;

import app.ccm.cert.CertStore;

import java.io.Serializable;

public class CardCertInfo implements Serializable {
    /**
     * Fixed stream identifier, so instances serialized earlier still deserialize after compatible
     * changes such as added fields.
     */
    private static final long serialVersionUID = -1995897318303026407L;
    
    // 卡号
    private String ykt_card_id;
    // 一卡通业务应用编码（标准）
    private String ykt_id;
    private String card_id;
    private long cc_begin_time; // 有效时间
    /**
     * End of the window that cc_begin_time starts; the class stores both as given and never checks
     * that the end comes after the begin.
     */
    private long cc_end_time;
    // 最多使用次数
    private int cc_use_limit;
    private String cc_mac_key;
    // 使用次数
    private int cc_use_count;
    // 密钥
    private String cc_tac_key;
    private int pre_refresh_protect;
    // 预更新时间
    private long cc_preupdate_time;
    // 预更新次数
    private int cc_preupdate_count;
    // 最大偏差时间
    private int max_deviation_time;
    // 刷新间隔
    private int refresh_interval;
    // 二维码展示时间
    private int qrcode_show_time;
    // 二维码有效时间
    private int qrcode_valid_time;
    private String qrcode_head;
    // 二维码，条形码数据
    private String bar_code;
    private String bar_code_json;
    private int alg_id;
    private String city_code;
    private String cn;
    // 卡状态
    private String card_state;
    // 卡状态修改时间
    private String card_state_time;
    // 账号
    private String acc_no;
    private String extra_data_fill_tag;
    // 用户功能标识位
    private String user_function_tag;
    private String sm2_public_key;
    private String private_key;
    // 证书编号
    private String cc_no;
    private String cc_max_amount;
    /**
     * Starts at 0, the same as the int default, so a new object reports pay type 0 until
     * setCcPayType is called.
     */
    private int cc_pay_type = 0;
    // 证书版本
    private String cc_ver;
    private int cc_type;
    // 生成次数
    private String gen_times;
    // 位置限制
    private String lbs_limit;
    // 本地时间和服务器差值
    private long time_offset;
    // 卡数据
    private byte[] card_data;
    // 卡数据格式
    private String card_data_type;
    // 卡数据失效时间
    private String card_data_expire_time;
    // 动态数据
    private volatile String cc_data;


    /**
     * Leaves every field at its default, null for strings and card_data and 0 for numbers; callers
     * fill the object through the setters.
     */
    public CardCertInfo() {

    }

    public String getCc_max_amount() {
        return cc_max_amount;
    }

    public void setCc_max_amount(String cc_max_amount) {
        this.cc_max_amount = cc_max_amount;
    }

    public String getUserFunctionTag() {
        return user_function_tag;
    }

    public void setUserFunctionTag(String user_function_tag) {
        this.user_function_tag = user_function_tag;
    }

    /**
     * Most accessor names drop the cc_ prefix of the field they wrap (getBeginTime returns
     * cc_begin_time), while some keep the raw field name, such as getCc_max_amount and getCard_id,
     * so search by field name when tracing where a value is used.
     */
    public long getBeginTime() {
        return cc_begin_time;
    }

    public void setBeginTime(long cc_begin_time) {
        this.cc_begin_time = cc_begin_time;
    }

    public long getEndTime() {
        return cc_end_time;
    }

    public void setEndTime(long cc_end_time) {
        this.cc_end_time = cc_end_time;
    }

    public int getUseLimit() {
        return cc_use_limit;
    }

    public void setUseLimit(int cc_use_limit) {
        this.cc_use_limit = cc_use_limit;
    }

    public String getMacKey() {
        return cc_mac_key;
    }

    public void setMacKey(String cc_mac_key) {
        this.cc_mac_key = cc_mac_key;
    }

    public int getUseCount() {
        return cc_use_count;
    }

    public void setUseCount(int cc_use_count) {
        this.cc_use_count = cc_use_count;
    }

    /**
     * Reads the same cc_tac_key field as getCc_tac_key further down; both setter pairs write that
     * one value, so the last call of either wins.
     */
    public String getTacKey() {
        return cc_tac_key;
    }

    public void setTacKey(String cc_tac_key) {
        this.cc_tac_key = cc_tac_key;
    }

    public int getPreRefreshProtect() {
        return pre_refresh_protect;
    }

    public void setPreRefreshProtect(int pre_refresh_protect) {
        this.pre_refresh_protect = pre_refresh_protect;
    }

    public long getPreupdateTime() {
        return cc_preupdate_time;
    }

    public void setPreupdateTime(long cc_preupdate_time) {
        this.cc_preupdate_time = cc_preupdate_time;
    }

    public int getPreupdateCount() {
        return cc_preupdate_count;
    }

    public void setPreupdateCount(int cc_preupdate_count) {
        this.cc_preupdate_count = cc_preupdate_count;
    }

    public int getMaxDeviationtime() {
        return max_deviation_time;
    }

    public void setMaxDeviationtime(int max_deviation_time) {
        this.max_deviation_time = max_deviation_time;
    }

    public int getRefreshInterval() {
        return refresh_interval;
    }

    public void setRefreshInterval(int refresh_interval) {
        this.refresh_interval = refresh_interval;
    }

    public int getQrcodeShowTime() {
        return qrcode_show_time;
    }

    public void setQrcodeShowTime(int qrcode_show_time) {
        this.qrcode_show_time = qrcode_show_time;
    }

    public String getQrcodeHead() {
        return qrcode_head;
    }

    public void setQrcodeHead(String qrcode_head) {
        this.qrcode_head = qrcode_head;
    }

    /**
     * Locks on CertStore.class rather than on this object, so the read waits for any code holding
     * that class-wide lock, including setBarCodeJson, getCcData and setCcData on every
     * CardCertInfo instance.
     */
    public String getBarCodeJson() {
        synchronized (CertStore.class) {
            return bar_code_json;
        }
    }

    /**
     * Writes under the same class lock as the getter; bar_code_json is not volatile, so the lock
     * is what makes a value set on one thread visible to another thread reading through
     * getBarCodeJson.
     */
    public void setBarCodeJson(String bar_code_json) {
        synchronized (CertStore.class) {
            this.bar_code_json = bar_code_json;
        }
    }

    public String getBarcode() {
        return bar_code;
    }

    public void setBarcode(String bar_code) {
        this.bar_code = bar_code;
    }

    public int getAlgId() {
        return alg_id;
    }

    public void setAlgId(int alg_id) {
        this.alg_id = alg_id;
    }

    public String getCityCode() {
        return city_code;
    }

    public void setCityCode(String city_code) {
        this.city_code = city_code;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public int getQrcode_valid_time() {
        return qrcode_valid_time;
    }

    public void setQrcode_valid_time(int qrcode_valid_time) {
        this.qrcode_valid_time = qrcode_valid_time;
    }

    public String getCcNo() {
        return cc_no;
    }

    public void setCcNo(String cc_no) {
        this.cc_no = cc_no;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getAccNo() {
        return acc_no;
    }

    public void setAccNo(String acc_no) {
        this.acc_no = acc_no;
    }

    public String getCardState() {
        return card_state;
    }

    public void setCardState(String card_state) {
        this.card_state = card_state;
    }

    public String getCc_ver() {
        return cc_ver;
    }

    public void setCc_ver(String cc_ver) {
        this.cc_ver = cc_ver;
    }

    public String getSm2PublicKey() {
        return sm2_public_key;
    }

    public void setSm2PublicKey(String sm2_public_key) {
        this.sm2_public_key = sm2_public_key;
    }

    public String getPrivateKey() {
        return private_key;
    }

    public void setPrivateKey(String private_key) {
        this.private_key = private_key;
    }

    public int getCcType() {
        return cc_type;
    }

    public void setCcType(int cc_type) {
        this.cc_type = cc_type;
    }

    public String getExtraDataFillTag() {
        return extra_data_fill_tag;
    }

    public void setExtraDataFillTag(String extra_data_fill_tag) {
        this.extra_data_fill_tag = extra_data_fill_tag;
    }

    public String getGen_times() {
        return gen_times;
    }

    public void setGen_times(String gen_times) {
        this.gen_times = gen_times;
    }

    public String getLbsLimit() {
        return lbs_limit;
    }

    public void setLbsLimit(String lbs_limit) {
        this.lbs_limit = lbs_limit;
    }

    public long getTimeoffset() {
        return time_offset;
    }

    public void setTimeoffset(long time_offset) {
        this.time_offset = time_offset;
    }

    public String getYktId() {
        return ykt_id;
    }

    public void setYktId(String ykt_id) {
        this.ykt_id = ykt_id;
    }

    public String getYkt_card_id() {
        return ykt_card_id;
    }

    public void setYkt_card_id(String ykt_card_id) {
        this.ykt_card_id = ykt_card_id;
    }

    public String getCardStateTime() {
        return card_state_time;
    }

    public void setCardStateTime(String card_state_time) {
        this.card_state_time = card_state_time;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its bytes change this object's
     * card data too.
     */
    public byte[] getCardData() {
        return card_data;
    }

    /**
     * Keeps a reference to the passed array without copying it; null is stored as is.
     */
    public void setCardData(byte[] card_data) {
        this.card_data = card_data;
    }

    public String getCardDataType() {
        return card_data_type;
    }

    public void setCardDataType(String card_data_type) {
        this.card_data_type = card_data_type;
    }

    public String getCardDataExpireTime() {
        return card_data_expire_time;
    }

    public void setCardDataExpireTime(String card_data_expire_time) {
        this.card_data_expire_time = card_data_expire_time;
    }

    /**
     * cc_data is declared volatile and is also accessed here only under the CertStore class lock,
     * so a read waits for an in-progress setCcData and then sees the latest value.
     */
    public String getCcData() {
        synchronized (CertStore.class) {
            return cc_data;
        }
    }

    /**
     * Holding the class-wide lock means setting cc_data on one card blocks reads of bar_code_json
     * and cc_data on all cards until it returns.
     */
    public void setCcData(String cc_data) {
        synchronized (CertStore.class) {
            this.cc_data = cc_data;
        }
    }

    public int getCcPayType() {
        return cc_pay_type;
    }

    public void setCcPayType(int cc_pay_type) {
        this.cc_pay_type = cc_pay_type;
    }

    public String getCc_tac_key() {
        return cc_tac_key;
    }

    /**
     * Writes the same field as setTacKey; see getTacKey.
     */
    public void setCc_tac_key(String cc_tac_key) {
        this.cc_tac_key = cc_tac_key;
    }

    /**
     * Returns only the class name, "CardCertInfo", so logging or string concatenation never prints
     * field values such as keys, card data or bar-code content.
     */
    @Override
    public String toString() {
        return CardCertInfo.class.getSimpleName();
    }
}
