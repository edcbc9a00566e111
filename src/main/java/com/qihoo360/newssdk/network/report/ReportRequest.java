package com.qihoo360.newssdk.network.report;

import com.qihoo360.newssdk.request2.Request;

public abstract class ReportRequest extends Request {
}
