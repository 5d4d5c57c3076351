/*
 * Describes one named attribute: a UUID string, an AttributeType, an AttributeCategory and the
 * attribute's raw value bytes. A list of these makes up BeaconConfiguration.attributeSet. All
 * fields are final and are set only by the constructor.
 */
package com.telmeno.naosdk.fota;

import text.MessageBuilder;

public final class BeaconAttribute {
    public final AttributeCategory category;
    public final String name;
    public final AttributeType type;
    public final String uuid;
    public final byte[] value;

    @Override
    public String toString() {
        return MessageBuilder.build("BeaconAttribute{name=").append(this.name).append(",uuid=").append(this.uuid).append(",type=").append(this.type).append(",value=").append(this.value).append(",category=").append(this.category).append("}").toString();
    }

    public BeaconAttribute(String name, String uuid, AttributeType type, byte[] value, AttributeCategory category) {
        this.name = name;
        this.uuid = uuid;
        this.type = type;
        // The array is stored by reference, not copied, so later writes to the caller's array
        // change this attribute's value.
        this.value = value;
        this.category = category;
    }

    public AttributeCategory getCategory() {
        return this.category;
    }

    public String getName() {
        return this.name;
    }

    public AttributeType getType() {
        return this.type;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Returns the stored array itself, so writing into it changes this attribute.
     */
    public byte[] getValue() {
        return this.value;
    }
}
