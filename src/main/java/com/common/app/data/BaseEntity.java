package com.common.app.data;

import java.io.Serializable;

/** The root of the maker's data classes. */
public class BaseEntity implements Serializable {
}
