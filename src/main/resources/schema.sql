CREATE TABLE IF NOT EXISTS banner (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(255),
    image VARCHAR(500),
    url VARCHAR(500),
    sort INT,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS ware (
    id BIGINT PRIMARY KEY,
    title VARCHAR(255),
    icon VARCHAR(500),
    cover_img VARCHAR(500),
    origin_video VARCHAR(500),
    url VARCHAR(500),
    duration INT,
    type INT,
    business_type INT,
    text TEXT,
    read_count INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS category (
    id BIGINT PRIMARY KEY,
    father_id BIGINT,
    icon VARCHAR(500),
    title VARCHAR(255),
    sort INT
);
CREATE TABLE IF NOT EXISTS category_ware (
    category_id BIGINT,
    ware_id BIGINT,
    sort INT
);
CREATE TABLE IF NOT EXISTS user_read (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    uid BIGINT,
    ware_id BIGINT,
    audio VARCHAR(500),
    url VARCHAR(500),
    type INT,
    status INT,
    score INT,
    duration INT,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS user_read_assessment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_read_id BIGINT,
    uid BIGINT,
    score INT,
    accuracy INT,
    complete INT,
    speed INT,
    intonation INT,
    create_time DATETIME
);
