-- ndb=1 写入的表（AbstractComdUtils.getResult）
create table if not exists redline_summary (
	id int auto_increment primary key,
	serial_no varchar(255),
	proj_name varchar(255),
	timeStamp varchar(64),
	start_date varchar(64),
	end_date varchar(64),
	total_time varchar(64),
	block_no int,
	error_no int,
	warning_no int,
	suggestion_no int,
	parse_expfile_no int
) default charset=utf8mb4;

create table if not exists redline_detail (
	detail_error_no varchar(64),
	detail_risk_level int,
	detail_risk_type varchar(255),
	detail_file_path varchar(1024),
	detail_file_class varchar(255),
	detail_err_postion varchar(255),
	detail_rule_name varchar(255),
	detail_rule_type varchar(255),
	detail_rule_desc text,
	summary_id int
) default charset=utf8mb4;
