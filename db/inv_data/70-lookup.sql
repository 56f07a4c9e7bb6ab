-- inv_data: the station lookup tables of 中油站代號 (CpcStationListener, StationStatusUpdater: CpcStationSync). Re-runnable.
-- elin row: 站代號, 站名, 主機 IP; ns row: 站代號, 區域, 站名, 主機 IP (.102 is read as .222)
drop table if exists elin_cpc_station;
create table elin_cpc_station (cpc_station varchar(5) primary key, gas_station varchar(20) not null default '', host_int varchar(15) not null default '');
insert into elin_cpc_station values ('GGA01', '範例加油站', '127.0.0.1'), ('GGA02', '中正加油站', '10.1.2.102'), ('GGA03', '民生加油站', '10.1.3.102');

drop table if exists ns_cpc_station;
create table ns_cpc_station (cpc_station varchar(5) primary key, area varchar(10) not null default '', gas_station varchar(20) not null default '', host_int varchar(15) not null default '');
insert into ns_cpc_station values ('HHA01', '北區', '北區加油站', '127.0.0.1'), ('HHA02', '南區', '南區加油站', '10.2.1.102');
