package com.neusoft.html.elements.support.attributes;

import android.graphics.Color;

import com.neusoft.html.context.BorderStyle;
import com.neusoft.html.elements.support.border.MultiBorder;
import com.neusoft.html.elements.support.font.CommonFloatAttribute;
import com.neusoft.html.elements.support.font.FontAlign;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.font.FontDecoration;
import com.neusoft.html.elements.support.font.FontStyle;
import com.neusoft.html.elements.support.font.FontWeight;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains methods for parsing the attribute values in a string, in a safe way.
 */
public class AttributeHelper
{
    /** A default border width. */
    public static final int DEFAULT_BORDER_WIDTH = 2;

    /** An error color. */
    public static final int ERROR_COLOR = -1;

    /** The regular expression of a css border value. */
    private static final String BORDER_ATTRIBUTE =
        "(none|dotted|dashed|solid|double|groove|ridge|inset|outset|round|image)" + "|" //BorderStyle
            + "(thin|medium|thick|[0-9]+\\.?[0-9]*(em)?)" + "|" //width
            + "(#[0-9a-fA-F]+|black|blue|gray|green|purple|red|white|yellow|transparent)"; //color

    /** The BORDER_ATTRIBUTE_PATTERN. */
    public static Pattern BORDER_ATTRIBUTE_PATTERN = Pattern.compile(BORDER_ATTRIBUTE);

    /** The MATCHER. */
    public static Matcher MATCHER;

    /** The known size units. */
    private static Map UNITS_MAP = new HashMap();

    /** The parseculars Color Map. */
    private static Map COLOR_MAP = new HashMap();

    /** The parseculars Font Style Map. */
    private static Map FONTSTYLE_MAP = new HashMap();

    /** The parseculars Underline Map. */
    private static Map UNDERLINE_MAP = new HashMap();

    private static Map FONT_WEIGHT = new HashMap();

    /** The parseculars Position Type Map. */
    private static Map POSITIONTYPE_MAP = new HashMap();

    /** The parseculars Image Type Map. */
    private static Map IMAGE_TYPE_MAP = new HashMap();

    /** The parseculars Text Align Map. */
    private static Map TEXTALIGN_MAP = new HashMap();

    /** The parseculars Border Style Map. */
    private static Map BORDER_STYLE_MAP = new HashMap();

    static
    {

        // Only the key matters: callers test containsKey, so the null value is never read. "em" is
        // the only relative unit recognised anywhere in this class.
        UNITS_MAP.put("em", null);
        
        COLOR_MAP.put("black", Color.BLACK);
        COLOR_MAP.put("blue", Color.BLUE);
        COLOR_MAP.put("gray", Color.GRAY);
        COLOR_MAP.put("green", Color.GREEN);
        COLOR_MAP.put("purple", Color.rgb(128, 0, 128));  //0x800080 Purple:red(128) green(0) blue(128)
        COLOR_MAP.put("red", Color.RED);
        COLOR_MAP.put("white", Color.WHITE);
        COLOR_MAP.put("yellow", Color.YELLOW);
        COLOR_MAP.put("transparent", Color.argb(0, 0, 0, 0));  //透明背景

        FONTSTYLE_MAP.put("normal", false);
        FONTSTYLE_MAP.put("italic", true);

        FONT_WEIGHT.put("bold", true);

        FONTSTYLE_MAP.put("normal", false);

        UNDERLINE_MAP.put("normal", false);
        UNDERLINE_MAP.put("underline", true);

        POSITIONTYPE_MAP.put("blockleft", PositionType.BLOCK_LEFT);
        POSITIONTYPE_MAP.put("blockright", PositionType.BLOCK_RIGHT);
        POSITIONTYPE_MAP.put("blockcenter", PositionType.BLOCK_CENTER);
        POSITIONTYPE_MAP.put("inline", PositionType.INLINE);
        POSITIONTYPE_MAP.put("floatleft", PositionType.FLOAT_LEFT);
        POSITIONTYPE_MAP.put("floatright", PositionType.FLOAT_RIGHT);

        IMAGE_TYPE_MAP.put("blockleft", PositionType.BLOCK_LEFT);
        IMAGE_TYPE_MAP.put("blockright", PositionType.BLOCK_RIGHT);
        IMAGE_TYPE_MAP.put("blockcenter", PositionType.BLOCK_CENTER);

        TEXTALIGN_MAP.put("left", PositionType.NORMAL);
        TEXTALIGN_MAP.put("center", PositionType.CENTER);
        TEXTALIGN_MAP.put("right", PositionType.RIGHT);

        BORDER_STYLE_MAP.put("none", BorderStyle.NONE);
        BORDER_STYLE_MAP.put("dotted", BorderStyle.DOTTED);
        BORDER_STYLE_MAP.put("dashed", BorderStyle.DASHED);
        BORDER_STYLE_MAP.put("solid", BorderStyle.SOLID);
        BORDER_STYLE_MAP.put("double", BorderStyle.DOUBLE);
    }

    /**
     * Parse an aRGB string, like aRGB(122,1,1).
     *
     * @param argbCommaSeparatedString
     *            The aRGB string value to be parsed.
     * @return The resulting color.
     */
    public static int parseAsRGB( String argbCommaSeparatedString )
    {

        // Uses the first '(' and the first ')', so "rgb(1,2,3)" passes "1,2,3" on.
        int first = argbCommaSeparatedString.indexOf('(');
        int end = argbCommaSeparatedString.indexOf(')');
        if (first == -1 || end == -1)
            throw new IllegalArgumentException("Unknown color");
        else
        {
            return parseCommaSeparatedString(argbCommaSeparatedString.substring(first + 1, end));
        }
    }

    /**
     * Parses a css border value.
     *
     * @param all
     *            The value for all borders
     * @param left
     *            The left border value
     * @param top
     *            The top border value
     * @param right
     *            The right border value
     * @param bottom
     *            The bottom border value
     * @param emHeightPoints
     *            The font height in points
     * @return The parsed border, or null if no value is set
     */
    public static MultiBorder parseBorder( String all, String left, String top, String right, String bottom,
        float emHeightPoints )
    {
        MultiBorder border = null;
        BorderStyle borderStyle = BorderStyle.NONE;
        // The default width is 10% of the em height, never below 2; for example, 30 points gives
        // 3. It is kept only if no "all" value sets it.
        int width = (int) Math.max(2, 0.1f * emHeightPoints);
        int color = Color.GRAY;
        if ((all != null) && (all.length() > 0))
        {
            // Matching tokens override earlier ones, so in "solid 2 red solid 3" the width ends as
            // "3".
            String[] values = parseBorderAttribute(all);
            borderStyle = parseBorderStyle(values[0]);
            // A NONE style forces width 0 whatever width was written. parseBorderStyle never
            // returns null, so the null test never fails.
            width = ((borderStyle != null) && (borderStyle != BorderStyle.NONE)) ? parseBorderWidth(values[1],
                emHeightPoints) : 0;

            // A missing or unknown color falls back to gray.
            color = stringToColor(values[2], Color.GRAY);
            border = new MultiBorder(borderStyle, color, width);
        }
        if ((left != null) && (left.length() > 0))
        {
            String[] values = parseBorderAttribute(left);
            borderStyle = parseBorderStyle(values[0]);
            width = ((borderStyle != null) && (borderStyle != BorderStyle.NONE)) ? parseBorderWidth(values[1],
                emHeightPoints) : 0;
            color = stringToColor(values[2], Color.GRAY);
            // With no "all" value, the no-argument MultiBorder is used and only the listed sides
            // are set. A side value applied after "all" replaces that side only.
            if (border == null)
            {
                border = new MultiBorder();
            }
            border.getLeftBorder().setUp(borderStyle, color, width);
        }
        if ((top != null) && (top.length() > 0))
        {
            String[] values = parseBorderAttribute(top);
            borderStyle = parseBorderStyle(values[0]);
            width = ((borderStyle != null) && (borderStyle != BorderStyle.NONE)) ? parseBorderWidth(values[1],
                emHeightPoints) : 0;
            color = stringToColor(values[2], Color.GRAY);
            if (border == null)
            {
                border = new MultiBorder();
            }
            border.getTopBorder().setUp(borderStyle, color, width);
        }
        if ((right != null) && (right.length() > 0))
        {
            String[] values = parseBorderAttribute(right);
            borderStyle = parseBorderStyle(values[0]);
            width = ((borderStyle != null) && (borderStyle != BorderStyle.NONE)) ? parseBorderWidth(values[1],
                emHeightPoints) : 0;
            color = stringToColor(values[2], Color.GRAY);
            if (border == null)
            {
                border = new MultiBorder();
            }
            border.getRightBorder().setUp(borderStyle, color, width);
        }
        if ((bottom != null) && (bottom.length() > 0))
        {
            String[] values = parseBorderAttribute(bottom);
            borderStyle = parseBorderStyle(values[0]);
            width = ((borderStyle != null) && (borderStyle != BorderStyle.NONE)) ? parseBorderWidth(values[1],
                emHeightPoints) : 0;
            color = stringToColor(values[2], Color.GRAY);
            if (border == null)
            {
                border = new MultiBorder();
            }
            border.getBottomBorder().setUp(borderStyle, color, width);
        }
        return border;
    }

    /**
     * Parse a css border attribute.
     *
     * @param border
     *            The border to be parsed.
     * @return A string array witn three elements, BorderStyle, Width, Color. null if any value isn't set
     */
    public static String[] parseBorderAttribute( String border )
    {
        // Unset slots stay null: index 0 is style, 1 is width, 2 is color.
        String[] returnValue = new String[3];
        MATCHER = BORDER_ATTRIBUTE_PATTERN.matcher(border);
        while (MATCHER.find())
        {

            // Groups are checked in order and only one is non-null per match, so each match fills
            // exactly one slot.
            String group = MATCHER.group(1);

            if (group != null)
            {
                returnValue[0] = group;
                continue;
            }
            group = MATCHER.group(2);

            if (group != null)
            {
                returnValue[1] = group;
                continue;
            }
            group = MATCHER.group(4);

            if (group != null)
            {
                returnValue[2] = group;
                continue;
            }
        }
        return returnValue;
    }

    /**
     * Parse a css border style attribute.
     *
     * @param borderStyleValue
     *            The border style to be parsed.
     * @return A BorderStyle value, NONE if not known.
     */
    private static BorderStyle parseBorderStyle( String borderStyleValue )
    {
        BorderStyle borderStyle = BorderStyle.NONE;
        // Style keywords the regex accepts but the map lacks, such as "groove" or "inset", yield
        // NONE, which then forces width 0 in parseBorder.
        if (borderStyle != null && BORDER_STYLE_MAP.containsKey(borderStyleValue))
        {
            borderStyle = (BorderStyle) BORDER_STYLE_MAP.get(borderStyleValue);
        }
        return borderStyle;
    }

    /**
     * Parse a css border width attribute.
     *
     * @param borderWidthValue
     *            The border width to be parsed.
     * @param fontSize
     *            The font size
     */
    private static int parseBorderWidth( String borderWidthValue, float fontSize )
    {
        // A null value gives 2, and an unparseable number also stays 2.
        int width = 2;
        if (borderWidthValue != null)
        {
            String value = prepareSizeString(borderWidthValue);
            float floatSize = 2;
            // Keywords scale with the font size. At 20 points, thin gives 2, medium 4 and thick 6.
            if (value.equals("thin"))
            {
                floatSize = 0.1f * fontSize;
            }
            else if (value.equals("medium"))
            {
                floatSize = 0.2f * fontSize;
            }
            else if (value.equals("thick"))
            {
                floatSize = 0.3f * fontSize;
            }
            else
            {
                try
                {
                    if (value.length() >= 2)
                    {
                        String units = value.substring(value.length() - 2);
                        // "1.5em" at 20 points gives 30. Any other two-character ending is parsed
                        // as a bare number, so "3px" fails and keeps 2.
                        if (UNITS_MAP.containsKey(units))
                        {
                            float mult = Float.parseFloat(value.substring(0, value.length() - 2));
                            floatSize = mult * fontSize;
                        }
                        else
                        {
                            floatSize = Float.parseFloat(value);
                        }
                    }
                    else
                    {
                        floatSize = Float.parseFloat(value);
                    }
                }
                catch (NumberFormatException exception)
                {
                }
            }
            // The fraction is dropped, so 2.9 gives 2.
            width = (int) floatSize;
        }
        return width;
    }

    /**
     * Parses a ARGB string and returns the corresponding color
     *
     * @param color
     *            The aRGB string value to be parsed.
     * @return The resulting color.
     */
    public static int parseCommaSeparatedString( String color )
    {
        StringTokenizer st = new StringTokenizer(color, ",");
        try
        {
            // Missing components default to 0. Each value is scaled from 0..1 back to 0..255 and
            // truncated; for example, "50%" gives 127.
            float r = st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0.0f;
            int red = (int) (r * 255);
            float g = st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0.0f;
            int green = (int) (g * 255);
            float b = st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0.0f;
            int blue = (int) (b * 255);
            return Color.rgb(red, green, blue);
        }
        catch (NumberFormatException e)
        {
            // Values that are out of range or not numbers both end up as this exception.
            throw new IllegalArgumentException("Unknown color");
        }

    }

    /**
     * Parses a float expressed as 0...255. It returns a float between 0 and 1
     *
     * @param s
     *            The string to be parsed.
     * @return The resulting float between 0 and 1.
     */
    public static float parseFloatOrPercent( String s )
    {
        float parsed = 0;
        // A percentage is divided by 100 and a plain number by 255, so "50%" and "127.5" both give
        // 0.5. Anything outside 0..1 is rejected.
        if (s.endsWith("%"))
        {
            parsed = Float.parseFloat(s.substring(0, s.length() - 1)) / 100;
        }
        else
        {
            parsed = Float.parseFloat(s) / 255;
        }
        if (parsed < 0 || parsed > 1)
        {
            throw new NumberFormatException(s + " is out of Range");
        }
        return parsed;
    }

    /**
     * Parses a font-style css value.
     *
     * @param fontstyleValue
     *            The font style attribute value.
     * @param defaultValue
     *            The default font style, if not set in the css.
     * @return The new attribute with the value of the fontstyle. If not set, the default value.
     */
    public static FontAttribute parseFontStyle( String fontstyleValue, FontAttribute defaultValue )
    {
        FontAttribute newFontAttribute = defaultValue;
        // Matching is case-sensitive, with no trimming. Unknown values return the default object
        // itself.
        if (fontstyleValue != null && FONTSTYLE_MAP.containsKey(fontstyleValue))
        {
            boolean value = ((Boolean) FONTSTYLE_MAP.get(fontstyleValue)).booleanValue();
            FontStyle fontStyle = new FontStyle(value);
            newFontAttribute = (fontStyle);
        }
        return newFontAttribute;
    }

    /**
     * Only "bold" is recognised. "normal" and numeric weights return the default unchanged.
     */
    public static FontAttribute parseFontWeight( String fontWeightValue, FontAttribute defaultValue )
    {
        FontAttribute newFontAttribute = defaultValue;
        if (fontWeightValue != null && FONT_WEIGHT.containsKey(fontWeightValue))
        {
            boolean value = ((Boolean) FONT_WEIGHT.get(fontWeightValue)).booleanValue();
            FontWeight fontWeight = new FontWeight(value);
            newFontAttribute = (fontWeight);
        }
        return newFontAttribute;
    }

    /**
     * Parses a image-type css value.
     *
     * @param imgType
     *            The image-type attribute value.
     * @return The new attribute with the value of the image type. If not set, the default value.
     */
    public static PositionType parseImageType( String imgType )
    {
        PositionType result = PositionType.BLOCK_CENTER;
        // An exact keyword wins. Otherwise, a value containing "right" is tested before "left", so
        // "left-right" gives BLOCK_RIGHT. Null or anything else gives BLOCK_CENTER.
        if (imgType != null && IMAGE_TYPE_MAP.containsKey(imgType.trim().toLowerCase()))
        {
            result = ((PositionType) IMAGE_TYPE_MAP.get(imgType.trim().toLowerCase()));
        }
        else
        {
            result = PositionType.BLOCK_CENTER;
            if (imgType != null)
            {
                imgType = imgType.trim().toLowerCase();
                if (imgType.contains("right"))
                {
                    result = PositionType.BLOCK_RIGHT;
                }
                else if (imgType.contains("left"))
                {
                    result = PositionType.BLOCK_LEFT;
                }
            }
        }
        return result;
    }

    /**
     * Parses a Margin css value.
     *
     * @param marginString
     *            The margin attribute values.
     * @param fontSize
     *            The font size
     * @return The new Margin with the values of the margin.
     */
    public static Margin parseMargin( String marginString, float fontSize )
    {

        Margin margin = null;
        if (marginString != null)
        {

            StringTokenizer st = new StringTokenizer(marginString, " ");
            try
            {
                float top = 0;
                float bottom = 0;
                float left = 0;
                float right = 0;
                String[] values = new String[4];
                int count = 0;
                while (st.hasMoreTokens())
                {
                    String token = st.nextToken().trim();
                    int length = token.length();

                    // Only tokens longer than two characters ending in "em" are kept. "0", "5px"
                    // and a bare "em" are silently dropped, so the remaining em values shift into
                    // earlier positions.
                    if (length > 2)
                    {

                        String units = token.substring(length - 2, length);
                        if (UNITS_MAP.containsKey(units))
                        {
                            length -= 2;

                            values[count] = token.substring(0, length);
                            count++;
                        }
                    }
                }
                // Counts follow CSS shorthand. One value sets all sides. Two set top and bottom,
                // then left and right. Three set top, left and right, then bottom. Four set top,
                // right, bottom and left.
                if (values[0] == null)
                {
                    // no value: all margins stay 0
                }
                else if (values[1] == null)
                {

                    top = bottom = right = left = (Float.parseFloat(values[0]) * fontSize);
                }
                else if (values[2] == null)
                {

                    // For example, "1em 2em" at font size 10 gives top and bottom 10, left and
                    // right 20.
                    top = bottom = Float.parseFloat(values[0]) * fontSize;
                    right = left = Float.parseFloat(values[1]) * fontSize;
                }
                else if (values[3] == null)
                {

                    top = Float.parseFloat(values[0]) * fontSize;
                    left = right = Float.parseFloat(values[1]) * fontSize;
                    bottom = Float.parseFloat(values[2]) * fontSize;

                }
                else
                {
                    top = Float.parseFloat(values[0]) * fontSize;
                    right = Float.parseFloat(values[1]) * fontSize;
                    bottom = Float.parseFloat(values[2]) * fontSize;
                    left = Float.parseFloat(values[3]) * fontSize;

                }
                // The constructor takes the order left, top, right, bottom, not the CSS order.
                margin = new Margin(left, top, right, bottom);
            }
            catch (NumberFormatException e)
            {

                // A bad number discards the whole margin rather than keeping the sides that
                // parsed.
                margin = null;
                e.printStackTrace();
            }
        }
        return margin;
    }

    /**
     * Parses a multivalues css attribute.
     *
     * @param attributeValue
     *            The attribute values.
     * @return The array of values.
     */
    public static String[] parseMultiValues( String attributeValue )
    {
        String[] response = null;
        // Runs of spaces are collapsed, so empty tokens never appear. An empty or all-space value
        // returns null, not an empty array.
        StringTokenizer st = new StringTokenizer(attributeValue.replaceAll(" +", " "), " ");
        try
        {

            int parts = st.countTokens();
            if (parts > 0)
            {

                response = new String[parts];
                for (int count = 0; count < parts; count++)
                {
                    response[count] = st.nextToken();
                }
                return response;
            }
        }
        catch (Exception e)
        {

            response = null;
        }
        return response;
    }

    /**
     * Parses a position type value.
     *
     * @param pos
     *            The image-type attribute value.
     * @return The new attribute with the value of the image type. If not set, the default value.
     */
    public static PositionType parsePositionType( String pos )
    {
        // Matching is trimmed and case-insensitive. Unknown or null values give INLINE.
        PositionType result = PositionType.INLINE;
        if (pos != null && POSITIONTYPE_MAP.containsKey(pos.trim().toLowerCase()))
        {
            result = ((PositionType) POSITIONTYPE_MAP.get(pos.trim().toLowerCase()));
        }
        return result;
    }

    /**
     * Parses a relative size string, like "1.2em"
     *
     * @param relativeSize
     *            The string to be parsed.
     * @param defaultValue
     *            The default value if there's any
     * @return The adapted font attribute
     */
    public static FontAttribute parseRelativeSize( String relativeSize, FontAttribute defaultValue )
    {
        FontAttribute newFontAttribute = defaultValue;
        float floatSize = 0;
        if (relativeSize != null)
        {
            String value = prepareSizeString(relativeSize);
            if (value.equals(""))
            {
            }
            else if (value.length() >= 2)
            {
                String units = value.substring(value.length() - 2);
                // The result is the em multiplier, not scaled by font size: "1.2em" gives 1.2. A
                // non-em value gives 0.
                if (UNITS_MAP.containsKey(units))
                {
                    floatSize = Float.parseFloat(value.substring(0, value.length() - 2));
                }
                else
                {
                    floatSize = 0;

                }
                // The default must be non-null here, because its key is reused.
                newFontAttribute = new CommonFloatAttribute(defaultValue.getKey(), floatSize);
            }
        }
        return newFontAttribute;
    }

    /**
     * Parses a css style attribute.
     *
     * @param attributeValue
     *            The css style attribute value.
     * @return A hastable of names and values for every style recognized.
     */
    public static HashMap parseStyle( String attributeValue )
    {
        HashMap response = new HashMap();
        if (attributeValue != null)
        {
            // Declarations without a colon are dropped, and the value is split at the first colon
            // only. Keys and values are lower-cased, and a repeated key keeps its last value.
            StringTokenizer st = new StringTokenizer(attributeValue, ";");
            while (st.hasMoreTokens())
            {
                String response_text = st.nextToken().trim();
                int colonIndex = response_text.indexOf(":");
                if (colonIndex != -1)
                {
                    String key = response_text.substring(0, colonIndex).trim().toLowerCase();
                    String value = response_text.substring(colonIndex + 1).trim().toLowerCase();

                    response.put(key, value);
                }
            }
        }
        return response;
    }

    /**
     * Parses a text-align css attribute.
     *
     * @param alignAttribute
     *            The css attribute.
     * @param previousValue
     *            The previous value.
     * @return The new attribute value, or the old one if nothing changes.
     */
    public static FontAttribute parseTextAlign( String alignAttribute, FontAttribute previousValue )
    {
        FontAttribute all = previousValue;
        // Only left, center and right are recognised, trimmed and case-insensitive. Anything else
        // keeps the previous value.
        if (alignAttribute != null && TEXTALIGN_MAP.containsKey(alignAttribute.trim().toLowerCase()))
        {
            PositionType align = ((PositionType) TEXTALIGN_MAP.get(alignAttribute.trim().toLowerCase()));
            all = new FontAlign(align);
        }
        return all;
    }

    /**
     * Parses an indent
     *
     * @param indentString
     *            the indent string as attribute.
     * @param previousValue
     *            the previuos value.
     * @return the parsed indent, or the previous value if nothins changes.
     */
    public static FontAttribute parseTextIndent( String indentString, FontAttribute previousValue )
    {
        FontAttribute indentFontAttribute = previousValue;
        float indent = 0;
        if (indentString != null)
        {
            String value = prepareSizeString(indentString);
            try
            {
                if (value.length() >= 2)
                {
                    String units = value.substring(value.length() - 2);
                    // The number is parsed before the unit is checked. "12px" fails to parse and
                    // keeps the previous value, while "1234" parses "12" with unit "34" and gives
                    // an indent of 0.
                    float floatSize = Float.parseFloat(value.substring(0, value.length() - 2));
                    if (UNITS_MAP.containsKey(units))
                    {
                        indent = floatSize;
                    }
                    // Only em values carry over, as the raw multiplier. Other successfully parsed
                    // values reset the indent to 0.
                    indentFontAttribute = new CommonFloatAttribute(previousValue.getKey(), indent);
                }
            }
            catch (NumberFormatException exception)
            {
            }
        }
        return indentFontAttribute;
    }

    /**
     * Parses a text-decoration css attribute.
     *
     * @param decorationAttr
     *            The css attribute.
     * @param defaultValue
     *            The previous value.
     * @return The new attribute value, or the old one if nothing changes.
     */
    public static FontAttribute parseUnderline( String decorationAttr, FontAttribute defaultValue )
    {
        FontAttribute newFontAttribute = defaultValue;
        // Matching is case-sensitive. "underline" gives true, "normal" gives false, and anything
        // else, such as "line-through", keeps the default.
        if (decorationAttr != null && UNDERLINE_MAP.containsKey(decorationAttr))
        {
            boolean value = ((Boolean) UNDERLINE_MAP.get(decorationAttr)).booleanValue();
            FontDecoration underline = new FontDecoration(value);
            newFontAttribute = underline;
        }
        return newFontAttribute;
    }

    /**
     * Prepares a css size value for it's parsing.
     *
     * @param sizeString
     *            The size value.
     * @return The lower-case prepared size.
     */
    private static String prepareSizeString( String sizeString )
    {
        // A null becomes "", so callers can test length without a null check. The English locale
        // keeps lower-casing independent of the device language.
        return (sizeString == null) ? "" : sizeString.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Parses a string color value.
     *
     * @param color
     *            The string, like 'red' or '#FF0000' or 'rgb(255,1,1)'.
     */
    public static int stringToColor( String color, int defaultColor )
    {
        if (color != null)
        {
            String lowerColor = color.toLowerCase(Locale.ENGLISH);

            try
            {
                // The color-name lookup uses the lower-cased text, but the "rgb(" test uses the
                // original case, so "RGB(1,2,3)" is not recognised.
                if (COLOR_MAP.containsKey(lowerColor))
                {
                    defaultColor = ((Integer) COLOR_MAP.get(lowerColor)).intValue();
                }
                else if (lowerColor.startsWith("#"))
                {
                    defaultColor = Color.parseColor(color);
                }
                else if (color.startsWith("rgb("))
                {
                    defaultColor = parseAsRGB(color);
                }
            }
            catch (Exception exception)
            {
            }
        }
        return defaultColor;
    }

    /**
     * Parses a string color value.
     *
     * @param color
     *            The string, like 'red' or '#FF0000' or 'rgb(255,1,1)'.
     */
    public static FontAttribute stringToColor( String color, FontAttribute defaultColor )
    {
        FontAttribute finalValue = defaultColor;
        int finalColor = 0;
        if (color != null)
        {
            String lowerColor = color.toLowerCase(Locale.ENGLISH);
            try
            {
                // Like the int overload, a non-null string that matches no form keeps the default.
                // The default is also kept when parsing throws.
                if (COLOR_MAP.containsKey(lowerColor))
                {
                    finalColor = ((Integer) COLOR_MAP.get(lowerColor)).intValue();
                }
                else if (lowerColor.startsWith("#"))
                {
                    finalColor = Color.parseColor(color);
                }
                else if (color.startsWith("rgb("))
                {
                    finalColor = parseAsRGB(color);
                }
                else
                {
                    return finalValue;
                }
                FontColor myAtt = new FontColor(finalColor);
                finalValue = myAtt;
            }
            catch (Exception exception)
            {
            }
        }
        return finalValue;
    }

    /**
     * 
     * @param currentColor:要变化的颜色
     * @param colorRatio:变化程度
     * @return 变化后的颜色
     * @category colorRatio-->变化程度:
     *           每个颜色分量增加255的colorRatio百分比；
     *           正数变亮，负数变暗，结果限制在0到255之间
     */
    public int darkColor(int currentColor, int colorRatio){
   	 int r = Color.red(currentColor);
   	 int g = Color.green(currentColor);
   	 int b = Color.blue(currentColor);
   	 // Integer math: a ratio of 20 gives 51, and -20 gives -51. Each channel is then clamped to
   	 // 0..255. Alpha is dropped because Color.rgb returns an opaque color.
   	 int changeByRatio = 255 * colorRatio / 100;
   	 int newRed = 0;
   	 int newGreen = 0;
   	 int newBlue = 0;
   	 if(changeByRatio>0){
   		 newRed = Math.min(r + changeByRatio,255); //新红色不能超过255
   		 newGreen = Math.min(g + changeByRatio,255);
   		 newBlue = Math.min(b + changeByRatio,255);
   	 }else{
   		 newRed = Math.max(r + changeByRatio,0);
   		 newGreen = Math.max(g + changeByRatio,0);
   		 newBlue = Math.max(b + changeByRatio,0);
   	 }
   	 return Color.rgb(newRed,newGreen,newBlue);
    }
}
