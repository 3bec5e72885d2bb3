// The small English -> Vietnamese word list that the local translation server (LocalServers)
// translates from, word by word. One line per word and part of speech: "word|type|meaning;meaning".
package localstubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EnViWords {
    private static final String[] LINES = {
            "hello|interjection|xin chào;chào",
            "hi|interjection|chào",
            "world|noun|thế giới",
            "good|adjective|tốt;giỏi;hay",
            "morning|noun|buổi sáng",
            "evening|noun|buổi tối",
            "night|noun|đêm;ban đêm",
            "day|noun|ngày",
            "book|noun|sách;quyển sách",
            "book|verb|đặt;đặt trước",
            "read|verb|đọc",
            "write|verb|viết",
            "i|pronoun|tôi",
            "you|pronoun|bạn",
            "he|pronoun|anh ấy",
            "she|pronoun|cô ấy",
            "we|pronoun|chúng tôi",
            "they|pronoun|họ",
            "it|pronoun|nó",
            "is|verb|là",
            "am|verb|là",
            "are|verb|là",
            "this|pronoun|này;cái này",
            "that|pronoun|đó;cái đó",
            "and|conjunction|và",
            "or|conjunction|hoặc",
            "not|adverb|không",
            "yes|adverb|vâng;có",
            "no|adverb|không",
            "thank|verb|cảm ơn",
            "thanks|noun|cảm ơn",
            "please|adverb|làm ơn;xin vui lòng",
            "love|verb|yêu;thương",
            "love|noun|tình yêu",
            "like|verb|thích",
            "want|verb|muốn",
            "eat|verb|ăn",
            "drink|verb|uống",
            "go|verb|đi",
            "come|verb|đến;tới",
            "see|verb|thấy;nhìn thấy",
            "look|verb|nhìn",
            "speak|verb|nói",
            "learn|verb|học",
            "know|verb|biết",
            "have|verb|có",
            "water|noun|nước",
            "food|noun|thức ăn;đồ ăn",
            "rice|noun|cơm;gạo",
            "house|noun|ngôi nhà;nhà",
            "home|noun|nhà",
            "school|noun|trường học",
            "friend|noun|bạn;người bạn",
            "family|noun|gia đình",
            "mother|noun|mẹ",
            "father|noun|bố;cha",
            "child|noun|đứa trẻ;con",
            "man|noun|người đàn ông",
            "woman|noun|người phụ nữ",
            "people|noun|mọi người;người",
            "time|noun|thời gian;lần",
            "year|noun|năm",
            "today|adverb|hôm nay",
            "tomorrow|adverb|ngày mai",
            "yesterday|adverb|hôm qua",
            "big|adjective|lớn;to",
            "small|adjective|nhỏ",
            "new|adjective|mới",
            "old|adjective|cũ;già",
            "beautiful|adjective|đẹp",
            "happy|adjective|vui;hạnh phúc",
            "red|adjective|đỏ",
            "blue|adjective|xanh dương",
            "white|adjective|trắng",
            "black|adjective|đen",
            "cat|noun|con mèo;mèo",
            "dog|noun|con chó;chó",
            "city|noun|thành phố",
            "country|noun|đất nước;quốc gia",
            "language|noun|ngôn ngữ",
            "english|noun|tiếng Anh",
            "vietnamese|noun|tiếng Việt",
            "word|noun|từ",
            "text|noun|văn bản",
            "translate|verb|dịch",
            "name|noun|tên",
            "my|determiner|của tôi",
            "your|determiner|của bạn",
            "very|adverb|rất",
            "with|preposition|với",
            "in|preposition|trong;ở",
            "on|preposition|trên",
            "to|preposition|đến;tới",
            "of|preposition|của",
            "from|preposition|từ",
            "one|number|một",
            "two|number|hai",
            "three|number|ba",
            "phone|noun|điện thoại",
            "car|noun|xe hơi;ô tô",
            "money|noun|tiền",
            "work|verb|làm việc",
            "work|noun|công việc",
            "how|adverb|thế nào;làm sao",
            "what|pronoun|gì;cái gì",
            "where|adverb|ở đâu",
            "why|adverb|tại sao",
            "open|verb|mở",
            "test|noun|bài kiểm tra;thử nghiệm",
    };

    /** A word's meanings for one part of speech. */
    static final class Entry {
        final String type;
        final List<String> meanings;

        Entry(String type, List<String> meanings) {
            this.type = type;
            this.meanings = meanings;
        }
    }

    /** Lower-case English word -> its entries, in list order. */
    static final Map<String, List<Entry>> WORDS = new LinkedHashMap<>();

    static {
        for (String line : LINES) {
            String[] parts = line.split("\\|");
            WORDS.computeIfAbsent(parts[0], k -> new ArrayList<>())
                    .add(new Entry(parts[1], List.of(parts[2].split(";"))));
        }
    }

    private EnViWords() {
    }
}
