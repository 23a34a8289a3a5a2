package unnamed;

/**
 * The steps of the network diagnostics panel, in their forward order.
 */
public enum DiagnosticsStep {
    DiagnosticsNetworkTest,
    DiagnosticsServerStatus,
    DiagnosticsTestResult,
    DiagnosticsDone
}
