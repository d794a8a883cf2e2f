CREATE TABLE IF NOT EXISTS login (
    user_name VARCHAR(100) NOT NULL PRIMARY KEY,
    password VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS registration_details (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    reg_username VARCHAR(255),
    reg_address VARCHAR(500),
    mobile_no VARCHAR(20),
    visitor_category VARCHAR(20),
    aadhar_no BIGINT,
    age INT,
    guide_lang VARCHAR(50),
    sign_lang BOOLEAN,
    visting_day_time VARCHAR(20),
    family_mem_count INT,
    below5_year_count INT,
    children_bw_6and17 INT,
    adults_count INT,
    institution_name VARCHAR(255),
    department VARCHAR(255),
    grade_year VARCHAR(50),
    no_of_students BIGINT,
    students_age DOUBLE,
    ref_id VARCHAR(36),
    cdate DATETIME DEFAULT CURRENT_TIMESTAMP
);
