package com.qihoo360.newssdk.network.report.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.message.RequestMessage;
import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.request.report.dot.ReportBuilder;
import com.qihoo360.newssdk.template.BaseTemplate;

/**
 * A dot report of one template, sent as a protobuf message to the commercial doting endpoint.
 */
public class ProtocolReportRequest extends UrlRequest {

    private final String network;
    private final BaseTemplate template;
    private final String action;

    public ProtocolReportRequest(String network, BaseTemplate template, String action) {
        this.network = network;
        this.template = template;
        this.action = action;
    }

    public RequestMessage buildMessage() {
        return ReportBuilder.report(network, template, action);
    }

    @Override
    public String getUri() {
        return SdkConst.getCommercialDotingUrl();
    }

}
