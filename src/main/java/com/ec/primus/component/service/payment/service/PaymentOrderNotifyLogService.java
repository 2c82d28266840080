/*
 * Stores the raw text of each third-party notification, together with its channel and a fresh
 * string id, as a PaymentOrderNotifyLog row.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.component.service.base.service.AbstractComponentService;
import com.ec.primus.component.service.payment.dao.po.PaymentOrderNotifyLog;
import com.ec.primus.component.service.payment.dao.repository.PaymentOrderNotifyLogRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentOrderNotifyLogService extends AbstractComponentService {

    private final PaymentOrderNotifyLogRepository repository;

    @Autowired
    public PaymentOrderNotifyLogService(PaymentOrderNotifyLogRepository repository) {
        this.repository = repository;
    }

    /**
     * 记录第三方通知原文, 在独立事务中提交, 后续处理失败也会保留
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void recordNotifyLog(String paymentChannel, String notifyData) {
        // A new row is built on every call, so a notification delivered twice is logged twice.
        PaymentOrderNotifyLog notifyLog = new PaymentOrderNotifyLog();
        // The id comes from the base class's nextStringId; nothing is read back from the
        // repository before the save.
        notifyLog.setId(nextStringId());
        notifyLog.setPaymentChannel(paymentChannel);
        notifyLog.setNotifyData(notifyData);
        repository.save(notifyLog);
    }
}
