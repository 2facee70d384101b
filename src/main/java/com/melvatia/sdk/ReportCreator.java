/*
 * Factory contract turning a task, its stats and outcome codes into a Report.
 */
package com.melvatia.sdk;

import com.tencent.mna.base.report.ReportStats;

public interface ReportCreator {
    Report create(Task task, ReportStats stats, Task.Failure exception,
                     int type, int protocolType, int pcoId, int pingResult, int logLevel);
}
