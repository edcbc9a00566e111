/*
 * Reuses the splash ad view unchanged; the constructors only pass their arguments through, so
 * layout, carousel, skip timer and reporting all come from ContainerApullActivity1501.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.template.BaseTemplate;

public class ContainerApullActivity1502 extends ContainerApullActivity1501 {

    public ContainerApullActivity1502(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullActivity1502(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullActivity1502(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
