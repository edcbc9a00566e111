package com.qihoo360.newssdk.request.report;

import com.qihoo360.newssdk.network.report.ReportRequest;

public abstract class UrlRequest extends ReportRequest {
}
