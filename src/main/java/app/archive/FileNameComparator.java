/*
 * Orders File objects by name, using the rule chosen by mode at construction. Modes 0 to 3, 8 and
 * any unlisted mode compare names lowercased in Locale.ROOT. Modes 4, 5 and 7 compare names as
 * they are. Mode 6 compares the part number taken from a name ending in .partN.rar. Each branch
 * hands its two keys to ArtemisCompat.compareNullable, whose return value is the result.
 */
package app.archive;

import kotlin.text.Regex;
import app.patch.ArtemisCompat;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

// 按文件名排序；mode 6 按分卷 .partN.rar 的序号排序
public final class FileNameComparator implements Comparator
{
    /**
     * Fixed per instance. Any int is accepted, and values outside 0 to 8 fall through to the
     * lowercased default branch.
     */
    public final int mode;

    public FileNameComparator(int mode)
    {
        super();
        this.mode = mode;
    }

    @Override
    public final int compare(Object firstObj, Object secondObj)
    {
        int mode = this.mode;
        switch(mode)
        {
            case 0:
            {
                // Locale.ROOT keeps lowercasing independent of the device language, so README and
                // readme both become the key readme on every device.
                String lowerCase = ((File) firstObj).getName().toLowerCase(Locale.ROOT);
                return ArtemisCompat.compareNullable(lowerCase, ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
            case 1:
            {
                return ArtemisCompat.compareNullable(((File) firstObj).getName().toLowerCase(Locale.ROOT), ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
            case 2:
            {
                String first = ((File) firstObj).getName().toLowerCase(Locale.ROOT);
                return ArtemisCompat.compareNullable(first, ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
            case 3:
            {
                String first = ((File) firstObj).getName().toLowerCase(Locale.ROOT);
                return ArtemisCompat.compareNullable(first, ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
            case 4:
            {
                // No lowercasing here, so README and readme yield different keys.
                java.lang.String first = ((File) firstObj).getName();
                String name = ((File) secondObj).getName();
                return ArtemisCompat.compareNullable(first, name);
            }
            case 5:
            {
                java.lang.String first = ((File) firstObj).getName();
                String name = ((File) secondObj).getName();
                return ArtemisCompat.compareNullable(first, name);
            }
            case 6:
            {
                // Matches only at the end of the name and ignores case, so game.PART3.RAR gives 3,
                // while game.part3.rar.bak gives no match.
                Pattern partPattern = Pattern.compile("\\.part(\\d+)\\.rar$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                String fileName = ((File) firstObj).getName();
                MatchResult matchResult = new Regex(partPattern).find(fileName, 0);
                String group = matchResult != null ? (String) matchResult.getGroupValues().get(1) : null;
                // toIntOrNull returns null for a digit run too large for an int. Such names, like
                // names with no match at all, count as part 0.
                Integer firstPart = group != null ? StringsKt.toIntOrNull(group) : null;
                if(firstPart == null)
                {
                    firstPart = 0;
                }
                java.util.regex.Pattern pattern2 = Pattern.compile("\\.part(\\d+)\\.rar$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                String fileName2 = ((File) secondObj).getName();
                MatchResult matchResult2 = new Regex(pattern2).find(fileName2, 0);
                String group2 = matchResult2 != null ? (String) matchResult2.getGroupValues().get(1) : null;
                Integer secondPart = group2 != null ? StringsKt.toIntOrNull(group2) : null;
                if(secondPart == null)
                {
                    secondPart = 0;
                }
                // Integers rather than strings are compared, so game.part2.rar yields 2 and
                // game.part10.rar yields 10, instead of the strings "2" and "10".
                return ArtemisCompat.compareNullable(firstPart, secondPart);
            }
            case 7:
            {
                java.lang.String first = ((File) firstObj).getName();
                String name = ((File) secondObj).getName();
                return ArtemisCompat.compareNullable(first, name);
            }
            case 8:
            {
                String first = ((File) firstObj).getName();
                return ArtemisCompat.compareNullable(first.toLowerCase(Locale.ROOT), ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
            default:
            {
                String first = ((File) firstObj).getName().toLowerCase(Locale.ROOT);
                return ArtemisCompat.compareNullable(first, ((File) secondObj).getName().toLowerCase(Locale.ROOT));
            }
        }
    }
}
