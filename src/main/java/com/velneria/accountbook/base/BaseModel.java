/*
 * BaseEntity subclass marked Serializable, adding no fields or methods of its own.
 */
package com.velneria.accountbook.base;

import com.common.app.data.BaseEntity;

import java.io.Serializable;

public class BaseModel extends BaseEntity implements Serializable {
}
