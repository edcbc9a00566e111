/*
 * Deserializes a template from JSON and looks up the activity registered for its type; when
 * deserialize returns null, the method returns null without consulting the registry.
 */
package com.qihoo360.newssdk.export.support;

import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.view.utils.ShowActivityRegistry;

public class TemplateIdentify {
    // Looks up the activity registered for the deserialized template's type
    public static String getSupportedShowActivity(String json) {
        BaseTemplate tmpl = TemplateFactory.deserialize(json);
        if (tmpl != null) {
            return ShowActivityRegistry.supportedShowActivities.get(tmpl.type);
        } else {
            return null;
        }
    }
}
