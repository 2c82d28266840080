// Stand-in for the maker's framework (not part of this component): stores a ValuableEnum as its int value.
package com.ec.primus.commons.enums.converter;

import com.ec.primus.commons.enums.ValuableEnum;

import java.lang.reflect.ParameterizedType;

import javax.persistence.AttributeConverter;

/**
 * The enum class is read from the type parameter of the subclass, e.g. {@code class Converter extends
 * BaseEnumValueConverter<PaymentStatusEnum>}.
 */
public abstract class BaseEnumValueConverter<E extends Enum<E> & ValuableEnum> implements AttributeConverter<E, Integer> {

    @SuppressWarnings("unchecked")
    private final Class<E> enumClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];

    @Override
    public Integer convertToDatabaseColumn(E attribute) {
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public E convertToEntityAttribute(Integer value) {
        if (value == null) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.getValue() == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " with value " + value);
    }
}
