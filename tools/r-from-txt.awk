# Makes an AAR's R class from its R.txt (`int TYPE NAME VALUE`, `int[] styleable NAME { ... }`), for libraries
# whose own resources aapt can't build here: their code then finds every R field it names. Usage:
#   awk -v pkg=PACKAGE -f r-from-txt.awk R.txt > R.java
BEGIN { print "package " pkg ";"; print "public final class R {" }
{
    if ($2 != type) {
        if (type != "") print "    }";
        type = $2;
        print "    public static final class " type " {";
    }
    if ($1 == "int[]") { value = $0; sub(/^[^{]*/, "", value); print "        public static int[] " $3 " = " value ";" }
    else print "        public static int " $3 " = " $4 ";";
}
END { if (type != "") print "    }"; print "}" }
