// Stand-in for the maker's framework (not part of this component): id, creation time and soft-delete flag of every entity.
package com.ec.primus.jpa.po;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Data;

@Data
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the services before the first save.
     */
    @Id
    @Column(length = 32)
    private String id;

    @Column(updatable = false)
    private Timestamp createTime;

    private Boolean deleteFlag = Boolean.FALSE;

    @PrePersist
    protected void onCreate() {
        if (createTime == null) {
            createTime = new Timestamp(System.currentTimeMillis());
        }
    }
}
