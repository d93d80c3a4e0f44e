CREATE TABLE IF NOT EXISTS itgo_user (
    loginname VARCHAR(64) PRIMARY KEY,
    top_org VARCHAR(64),
    org VARCHAR(64),
    currency VARCHAR(8),
    balance DECIMAL(18, 2) DEFAULT 0,
    session_token VARCHAR(64),
    country_code VARCHAR(2)
);

CREATE TABLE IF NOT EXISTS itgo_record (
    reference VARCHAR(64),
    subreference VARCHAR(64),
    loginname VARCHAR(64),
    type VARCHAR(32),
    amount DECIMAL(18, 2),
    create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (reference, subreference, type)
);
