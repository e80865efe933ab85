/*
 * Stands for no message: None severity and code, with null for both texts, so callers must check
 * for null.
 */
package com.j3d.generics.message.impl;

import com.j3d.generics.message.Message;

public class EmptyMessage implements Message {

    @Override
    public int getCode() {
	return SeverityEnum.None.code();
    }

    @Override
    public String getDetailedMessage() {
	return null;
    }

    @Override
    public String getMessage() {
	return null;
    }

    @Override
    public SeverityEnum getSeverity() {
	return SeverityEnum.None;
    }
}
