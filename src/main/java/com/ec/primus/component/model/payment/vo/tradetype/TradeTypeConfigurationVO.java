/*
 * Returns a stored merchant trade configuration: its keys, status, channel-specific configuration
 * JSON, creation time and delete flag.
 */
package com.ec.primus.component.model.payment.vo.tradetype;

import com.ec.primus.component.model.base.enums.CommonStatus;
import java.sql.Timestamp;

import lombok.Data;

@Data
public class TradeTypeConfigurationVO {
    private String id;
    private String mchId;
    private String paymentChannel;
    private String tradeType;
    private CommonStatus status;
    private String configurationJson;
    private Timestamp createTime;
    private Boolean deleteFlag;
}
