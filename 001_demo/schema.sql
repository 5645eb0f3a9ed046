-- Oracle schema that DbUtils.insertDB writes to; its columns follow the order of that INSERT.
CREATE SEQUENCE coupa_seq;

CREATE TABLE pru_coupa_intf_json (
    id           NUMBER PRIMARY KEY,
    data_type    VARCHAR2(100),
    from_date    VARCHAR2(100),
    created_at   TIMESTAMP,
    process_flag NUMBER,
    content      CLOB
);
