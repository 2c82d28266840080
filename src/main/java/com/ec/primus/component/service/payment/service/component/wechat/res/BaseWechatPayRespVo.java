/*
 * Turns a v2 XML answer or notification into a sorted map of element names to their text and
 * provides the MD5 signing scheme. sign is static and is also used for outgoing requests.
 * isSignValid recomputes the signature over the stored properties, minus any names from
 * getIgnoreParams, and compares it with the received sign.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 微信支付 (v2) 应答和通知: 根元素 xml 下的每个子元素读作一个属性
 */
public class BaseWechatPayRespVo implements Serializable {

    private static final long serialVersionUID = -2430125930232011137L;

    private static final String SUCCESS = "SUCCESS";

    /**
     * Sorted by name; when an element name appears more than once, the later value replaces the
     * earlier one.
     */
    private final TreeMap<String, String> properties = new TreeMap<>();

    public BaseWechatPayRespVo(String responseXml) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(responseXml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Only element children of the root are stored. getTextContent returns the
                    // CDATA content without its wrapper and would join the text of any nested
                    // elements.
                    properties.put(node.getNodeName(), node.getTextContent());
                }
            }
        } catch (Exception e) {
            // Malformed or null input surfaces as IllegalArgumentException, not PaymentException.
            throw new IllegalArgumentException("Illegal wechat pay xml", e);
        }
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * 按名称取枚举值, 空值或未知值为 null
     */
    protected <E extends Enum<E>> E getEnumInstance(Class<E> enumClass, String name) {
        // A null or unknown name matches no constant, so the result is null rather than an
        // exception.
        return Arrays.stream(enumClass.getEnumConstants()).filter(e -> e.name().equals(name)).findFirst().orElse(null);
    }

    /**
     * 通信和业务结果都为 SUCCESS
     */
    public Boolean isProcessSuccess() {
        // A missing result_code counts as failure, even when return_code is SUCCESS.
        return SUCCESS.equals(getProperty("return_code")) && SUCCESS.equals(getProperty("result_code"));
    }

    public String getAppId() {
        return getProperty("appid");
    }

    public String getMchId() {
        return getProperty("mch_id");
    }

    public String getOutTradeNo() {
        return getProperty("out_trade_no");
    }

    /**
     * 不参与签名的字段
     */
    public String[] getIgnoreParams() {
        // The default removes nothing, so every received property except sign is covered by the
        // signature.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 用商户密钥校验 sign
     */
    public boolean isSignValid(String key) {
        // A copy is used so that removing ignored names leaves the readable properties unchanged.
        TreeMap<String, String> signed = new TreeMap<>(properties);
        for (String ignoreParam : ArrayUtils.nullToEmpty(getIgnoreParams())) {
            signed.remove(ignoreParam);
        }
        // A missing or blank sign is rejected outright. The received sign can stay in the map
        // because sign() skips that name.
        return StringUtils.isNotBlank(getProperty("sign")) && getProperty("sign").equals(sign(signed, key));
    }

    /**
     * 微信支付 MD5 签名: 非空参数 (sign 除外) 按名称排序拼成 k=v&amp;..., 末尾加 key=商户密钥, MD5 后转大写
     */
    public static String sign(Map<String, String> parameters, String key) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts the names, so the caller's order does not matter; for
        // example, {b=2, a=1, sign=X, c=""} with key K signs the text "a=1&b=2&key=K".
        new TreeMap<>(parameters).forEach((name, value) -> {
            if (!"sign".equals(name) && StringUtils.isNotEmpty(value)) {
                text.append(name).append('=').append(value).append('&');
            }
        });
        text.append("key=").append(key);
        // md5DigestAsHex returns 32 lowercase hex characters, which are upper-cased to match the
        // format of the sign field.
        return DigestUtils.md5DigestAsHex(text.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }
}
