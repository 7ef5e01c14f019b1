/*
 * Empty subclass of BaseEntity that adds no fields or methods.
 */
package com.velneria.accountbook.base;

import com.common.app.data.BaseEntity;

public class BaseBean extends BaseEntity {
}
