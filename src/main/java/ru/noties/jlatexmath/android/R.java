package ru.noties.jlatexmath.android;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int jlmv_alignHorizontal = 2130969037;
        public static final int jlmv_alignVertical = 2130969038;
        public static final int jlmv_background = 2130969039;
        public static final int jlmv_latex = 2130969040;
        public static final int jlmv_textColor = 2130969041;
        public static final int jlmv_textSize = 2130969042;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] JLatexMathView = {
                2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042
        };

        public static final int JLatexMathView_jlmv_alignHorizontal = 0;
        public static final int JLatexMathView_jlmv_alignVertical = 1;
        public static final int JLatexMathView_jlmv_background = 2;
        public static final int JLatexMathView_jlmv_latex = 3;
        public static final int JLatexMathView_jlmv_textColor = 4;
        public static final int JLatexMathView_jlmv_textSize = 5;
    }

    public static final class id {
        private id() {}

        public static final int center = 2131361949;
        public static final int end = 2131362036;
        public static final int start = 2131362519;
    }
}
