/*
 * Empty subclass of DownloadState that adds no members and inherits all behavior unchanged.
 */
package unnamed;

import com.solsatra.android.GloftAVEN.DownloadState;

public class AutoUpdate extends DownloadState {}
