/*
 * Resolves a theme's name, layout, preview, drawables and colors by building resource names from
 * the subclass's getThemeId and looking them up by name. It also supplies a white tint and info
 * transparencies as defaults that subclasses may override.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;
import android.graphics.Color;

public abstract class CommonThemeDefinition extends ThemeDefinitionAdapter {

    public CommonThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // For id "lcd" this looks up string "theme_lcd"; getString throws
        // Resources.NotFoundException if the lookup returned 0.
        String nameElement = "theme_" + getThemeId();
        return getContext().getResources().getString(getGenericResourceId(nameElement, RES_TYPE_STRING));
    }

    @Override
    public int getDrawableElement(String name) {
        return getGenericResourceId(
                getThemeId() + "_" + name,
                RES_TYPE_DRAWABLE);
    }

    @Override
    public int getHomeViewLayout() {
        // For id "sapphire" this looks up layout "fragment_sapphire_clock".
        return getGenericResourceId("fragment_" + getThemeId() + "_clock", RES_TYPE_LAYOUT);
    }

    @Override
    public int getHomeViewListPreviewItemDrawable() {
        return getGenericResourceId("theme_" + getThemeId() + "_preview", RES_TYPE_DRAWABLE);
    }

    @Override
    public int getHomeViewTintColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getColor(String colorElement) {
        return getContext().getResources().getColor(
                getGenericResourceId(
                        getThemeId() + "_" + colorElement,
                        RES_TYPE_COLOR));
    }

    @Override
    public float getHomeViewAlarmInfoTransparency() {
        // These are the default alpha values; LcdThemeDefinition overrides both.
        return 0.3F;
    }

    @Override
    public float getHomeViewDateInfoTransparency() {
        return 0.7F;
    }

    protected abstract String getThemeId();
}
