// Stand-in for the YY Thunder voice SDK (com.yy.yylivesdk4cloud), which no public registry serves:
// receives the engine's log lines.
package com.yy.yylivesdk4cloud;

public interface IThunderLogCallback {
    void onThunderLogWithLevel(int level, String tag, String message);
}
