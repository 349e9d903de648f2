package cn.rentefen.zhenchang.download;

/**
 * Shared download constants; DownloadService and DownloadAdapter implement it and use none yet.
 */
public interface ContentValue {
}
