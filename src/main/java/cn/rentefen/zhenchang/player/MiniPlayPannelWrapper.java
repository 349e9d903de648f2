package cn.rentefen.zhenchang.player;

/**
 * Mini player panel of the main screen. MainActivity only declares a field of this type.
 */
public class MiniPlayPannelWrapper {
}
